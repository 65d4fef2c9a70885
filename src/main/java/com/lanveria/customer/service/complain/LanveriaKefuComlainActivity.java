package com.lanveria.customer.service.complain;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.LanveriaKefuTabIndectorAdapter;
import com.lanveria.customer.service.model.Appeal;
import com.lanveria.customer.service.utils.KefuTabType;

/**
 * The appeal screen: the three-step appeal form, then the history of appeals. The data source is
 * the appeal of the history that "re-complain" hands to the form.
 */
public class LanveriaKefuComlainActivity extends BaseComponentActivity {

	private Appeal dataSource;

	@Override
	protected FragmentPagerAdapter createPagerAdapter() {
		return new LanveriaKefuTabIndectorAdapter(getSupportFragmentManager(),
				new String[] { getString(R.string.lanveria_kefu_complain_tips1), getString(R.string.lanveria_kefu_complain_tips2) },
				KefuTabType.COMPLAIN_TAB_TYPE);
	}

	public Appeal getDataSource() {
		return dataSource;
	}

	public void setDataSource(Appeal dataSource) {
		this.dataSource = dataSource;
	}
}

/*
 * Gives the base tabbed screen its two advice pages, titled from string resources. The same pager
 * adapter serves the appeal screen, which passes its own tab type.
 */
package com.lanveria.customer.service.comments;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.LanveriaKefuTabIndectorAdapter;
import com.lanveria.customer.service.utils.KefuTabType;

/**
 * The advice screen: the advice form, then the history of advices and answers.
 */
public class LanveriaKefuCommentsActivity extends BaseComponentActivity {

	@Override
	protected FragmentPagerAdapter createPagerAdapter() {
		// The order of the titles is the order of the tabs the base class builds.
		return new LanveriaKefuTabIndectorAdapter(getSupportFragmentManager(),
				new String[] { getString(R.string.lanveria_kefu_comment_tips1), getString(R.string.lanveria_kefu_comment_tips2) },
				KefuTabType.COMMENTS_TAB_TYPE);
	}
}

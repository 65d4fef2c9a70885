/*
 * Activity that gives its base class a two-tab pager adapter, with tab titles taken from two
 * string resources, and exposes a title string for the inform type.
 */
package com.lanveria.customer.service.inform;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.LanveriaKefuTabIndectorAdapter;
import com.lanveria.customer.service.utils.KefuTabType;

public class LanveriaKefuInformActivity extends BaseComponentActivity {

    /**
     * Called by BaseComponentActivity to build the pager; titles are read through getResources on
     * each call, so they come from the current configuration's resources.
     */
    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        String tipInform1 = getResources().getString(R.string.lanveria_kefu_inform_tips1);
        String tipInform2 = getResources().getString(R.string.lanveria_kefu_inform_tips2);

        // Tab order matches the array: tips1 first, then tips2.
        return new LanveriaKefuTabIndectorAdapter(getSupportFragmentManager(),
                new String[]{tipInform1, tipInform2}, KefuTabType.DEFAULT_TAB_TYPE);
    }

    public String getInformTypeTitle() {
        return getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type1);
    }

}

package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.FragmentManager;

import com.elvalio.itelmobiledialer.calllog.CallLogPagerAdapter;

import java.util.ArrayList;

/**
 * The messages screen's name for the fragment-list pager adapter.
 */
final class TabsPagerAdapter extends CallLogPagerAdapter {
    TabsPagerAdapter(FragmentManager fragmentManager, ArrayList fragments) {
        super(fragmentManager, fragments);
    }
}

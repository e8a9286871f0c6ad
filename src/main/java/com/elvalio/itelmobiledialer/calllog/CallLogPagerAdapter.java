/*
 * Backs CallLogActivity's pager; getItem is called for a page only when the pager has no fragment
 * for it yet.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments, in list order.
 */
public class CallLogPagerAdapter extends FragmentPagerAdapter {
    /**
     * A raw list; getItem casts each element to Fragment, and getCount fixes the page count at its
     * size.
     */
    private final ArrayList fragments;

    public CallLogPagerAdapter(FragmentManager fragmentManager, ArrayList fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return (Fragment) fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

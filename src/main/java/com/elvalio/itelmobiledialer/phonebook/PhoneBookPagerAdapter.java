package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Pages of the phone book. They live in the activity's fragment manager (the support library of
 * this build has no child fragment managers) and are not looked up again by tag or saved state
 * (phonebook_main's pager saves none): a view of the phone book made again after the details
 * screen shows the new pages of its fragment, and the pages of the previous view are let go.
 */
final class PhoneBookPagerAdapter extends FragmentStatePagerAdapter {
    private static ArrayList<Fragment> previousPages = new ArrayList<Fragment>();
    private final ArrayList<Fragment> fragments;

    PhoneBookPagerAdapter(PhoneBookFrargment fragment, ArrayList<Fragment> fragments) {
        super(fragment.getFragmentManager());
        FragmentManager manager = fragment.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment page : previousPages) {
            if (page.isAdded() && page.getFragmentManager() == manager) {
                transaction.remove(page);
            }
        }
        transaction.commit();
        previousPages = fragments;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * Restyles the three tabs when a page is selected: the chosen tab gets its selected background and
 * white text, the other two black text. Page 0 (favourites) is the right-hand tab's and page 2
 * (contacts) the all tab's; without IM there is no subscribed-numbers page, so page 1 is contacts.
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final PhoneBookFrargment fragment;

    PageChangeListener(PhoneBookFrargment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(int i) {
        if (i == 1 && !SIPProvider.getInstance().IM) {
            i = 2;
        }
        fragment.allTab.setBackgroundResource(i == 2 ? R.drawable.viewpager_tab_background_left_selected
                : R.drawable.viewpager_tab_background_left);
        fragment.subscribedNumbersTab.setBackgroundResource(i == 1
                ? R.drawable.viewpager_tab_background_middle_selected : R.drawable.viewpager_tab_background_middle);
        fragment.favouritesTab.setBackgroundResource(i == 0 ? R.drawable.viewpager_tab_background_right_selected
                : R.drawable.viewpager_tab_background_right);
        setTextColor(fragment.allTab, i == 2);
        setTextColor(fragment.subscribedNumbersTab, i == 1);
        setTextColor(fragment.favouritesTab, i == 0);
    }

    private void setTextColor(TextView tab, boolean selected) {
        tab.setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.black));
    }

    @Override
    public final void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}

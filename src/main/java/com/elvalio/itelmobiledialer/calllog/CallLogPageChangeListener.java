/*
 * Keeps the three pager tab labels of CallLogActivity in step with its ViewPager and takes page
 * fragments out of edit mode. When a page is selected, its tab gets the selected background and
 * white text, and the other two get plain backgrounds and black text. When the scroll state
 * changes, one page fragment's exitEditMode is called.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class CallLogPageChangeListener implements ViewPager.OnPageChangeListener {

    final CallLogActivity activity;

    CallLogPageChangeListener(CallLogActivity calllogactivity) {
        activity = calllogactivity;
    }

    @Override
    public final void onPageSelected(int i) {
        // Only pages 0, 1 and 2 are handled, so any other index leaves the tabs unchanged.
        switch (i) {
            case 0:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
                break;

            case 1:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
                break;

            case 2:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.white));
                break;
        }

    }

    @Override
    public final void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // i is the ViewPager scroll state (0 idle, 1 dragging, 2 settling). Idle exits edit mode
        // on the first page fragment, or on the second when the first is null; dragging uses the
        // second fragment and settling the third.
        switch (i) {
            case 0:
                // exitEditMode does nothing when that fragment is already out of edit mode.
                if (activity.firstPageFragment != null) {
                	activity.firstPageFragment.exitEditMode();
                } else {
                	activity.secondPageFragment.exitEditMode();
                }
                break;

            case 1:
            	activity.secondPageFragment.exitEditMode();
                break;

            case 2:
            	activity.thirdPageFragment.exitEditMode();
                break;
        }
    }
}

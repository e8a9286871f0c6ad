/*
 * Keeps the three tabs of IMSFragmentActivity in step with its ViewPager. On each page selection,
 * the matching tab gets a selected background and white text, the other two get plain backgrounds
 * and black text, and the activity's action buttons are shown or hidden. Scroll state changes also
 * act: history edit mode is left when scrolling goes idle, and the group fragment is refreshed
 * when a drag starts. All state lives on the activity passed to the constructor.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class TabPageChangeListener
    implements ViewPager.OnPageChangeListener
{

    final IMSFragmentActivity activity;

    TabPageChangeListener(IMSFragmentActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Only indexes 0 to 2 change anything. Pages 0 and 1 call showActionButtons, page 2 calls
     * hideActionButtons, and other indexes leave styling as it was.
     */
    @Override
    public final void onPageSelected(int i)
    {
        switch (i)
        {
        case 0:
            // The left, middle and right backgrounds shape the tab ends; only the chosen tab uses
            // its selected variant.
            activity.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
            activity.groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            activity.statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
            activity.messagesTab.setTextColor(activity.getResources().getColor(android.R.color.white));
            activity.groupMessagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
            activity.statusTab.setTextColor(activity.getResources().getColor(android.R.color.black));
            IMSFragmentActivity.showActionButtons(activity);
            break;

        case 1:
            activity.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
            activity.groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
            activity.statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
            activity.messagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
            activity.groupMessagesTab.setTextColor(activity.getResources().getColor(android.R.color.white));
            activity.statusTab.setTextColor(activity.getResources().getColor(android.R.color.black));
            IMSFragmentActivity.showActionButtons(activity);
            break;

        case 2:
            activity.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
            activity.groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            activity.statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
            activity.messagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
            activity.groupMessagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
            activity.statusTab.setTextColor(activity.getResources().getColor(android.R.color.white));
            IMSFragmentActivity.hideActionButtons(activity);
            break;

        default:
            break;
        }
    }

    /**
     * Scroll progress is ignored; only page selection and state changes matter.
     */
    @Override
    public final void onPageScrolled(int i, float f, int j)
    {
    }

    @Override
    public final void onPageScrollStateChanged(int i)
    {
        switch (i)
        {
        // 0 is the idle state, reached after every swipe settles, even one that returns to the
        // same page, so history edit mode is exited each time.
        case 0:
            activity.historyFragment.exitEditMode();
            break;

        // 1 is the dragging state; the group fragment reloads at the start of every drag,
        // whichever page the drag starts from.
        case 1:
            activity.groupFragment.refresh();
            break;

        // The settling state, 2, changes nothing.
        default:
            break;
        }
    }
}

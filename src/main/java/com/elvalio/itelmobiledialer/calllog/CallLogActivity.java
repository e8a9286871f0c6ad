package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;

/**
 * The call-log tab of RootActivity: three pages (all calls, call-through calls, all calls) switched
 * by tapping the tabs or by swiping. The delete button toggles edit mode on the current page.
 */
public class CallLogActivity extends FragmentActivity {
    TextView leftTab;
    TextView middleTab;
    TextView rightTab;
    CallLogFragment firstPageFragment;
    LegacyCallLogFragment secondPageFragment;
    CallLogFragment thirdPageFragment;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_tabs);
        leftTab = (TextView) findViewById(R.id.left_tab);
        middleTab = (TextView) findViewById(R.id.middle_tab);
        rightTab = (TextView) findViewById(R.id.right_tab);
        firstPageFragment = new CallLogFragment();
        secondPageFragment = new LegacyCallLogFragment();
        thirdPageFragment = new CallLogFragment();
        ArrayList fragments = new ArrayList();
        fragments.add(firstPageFragment);
        fragments.add(secondPageFragment);
        fragments.add(thirdPageFragment);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // All three pages stay loaded, so reloadPages reaches each of them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new CallLogPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new CallLogPageChangeListener(this));
    }

    /** Back from a call or another screen: the pages show the calls made meanwhile. */
    @Override
    protected void onResume() {
        super.onResume();
        if (firstPageFragment.isAdded()) {
            reloadPages();
        }
    }

    /** After a delete on any page: the pages show rows of the same table. */
    void reloadPages() {
        firstPageFragment.getLoaderManager().restartLoader(0, null, firstPageFragment);
        secondPageFragment.getLoaderManager().restartLoader(0, null, secondPageFragment);
        thirdPageFragment.getLoaderManager().restartLoader(0, null, thirdPageFragment);
    }

    /** The tabs and the delete button (android:onClick in calllog_tabs). */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.middle_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.right_tab:
                viewPager.setCurrentItem(2);
                break;
            case R.id.delete_call_log:
                if (viewPager.getCurrentItem() == 0) {
                    firstPageFragment.toggleEditMode();
                } else if (viewPager.getCurrentItem() == 1) {
                    secondPageFragment.toggleEditMode();
                } else {
                    thirdPageFragment.toggleEditMode();
                }
                break;
        }
    }
}

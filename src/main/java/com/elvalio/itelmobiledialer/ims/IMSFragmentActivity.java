/*
 * Hosts a three-page ViewPager (message history, group history, status) under a row of tab labels,
 * with a delete button and a create button acting on the current page. One onClick dispatches on
 * view id: tab labels restyle the tabs and move the pager, the delete button toggles the edit or
 * selection mode of the fragment on page 0 or 1, and the create button opens people selection. The
 * selection result opens SendMessageActivity. The activity runs inside a parent RootActivity,
 * which handles the back key and tab refreshes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.MessageNotifier;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;

public class IMSFragmentActivity extends FragmentActivity {
    TextView messagesTab;
    TextView groupMessagesTab;
    TextView statusTab;
    Button deleteLogButton;
    Button createNewButton;
    private ViewPager viewPager;
    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
    /**
     * Fragment order fixes the page indexes: 0 history, 1 group, 2 status, as onClick assumes.
     */
    ArrayList fragments = new ArrayList();
    HistoryFragment historyFragment = null;
    ImsHistoryFragment groupFragment = null;
    private StatusFragment statusFragment = null;

    public IMSFragmentActivity() {
    }

    /**
     * Both action buttons change visibility together, here and in hideActionButtons.
     */
    static void showActionButtons(IMSFragmentActivity activity) {
        activity.deleteLogButton.setVisibility(View.VISIBLE);
        activity.createNewButton.setVisibility(View.VISIBLE);
    }

    static void hideActionButtons(IMSFragmentActivity activity) {
        activity.deleteLogButton.setVisibility(View.GONE);
        activity.createNewButton.setVisibility(View.GONE);
    }

    /**
     * Requires the parent to be a RootActivity; HistoryFragment calls this after deleting
     * messages.
     */
    public final void refreshRoot() {
        ((RootActivity)getParent()).refreshTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1001 started by this activity matches; requests started by a fragment
        // arrive with the support library's re-encoded code, fall through to super and are passed
        // on to that fragment.
        if(requestCode == 1001) {
            // Any result code other than RESULT_OK and RESULT_CANCELED is
            // ignored.
            if(resultCode == RESULT_OK)
            {
                ArrayList selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                String groupName = data.getStringExtra("groupname");
                Log.d("MobileDialer", (new StringBuilder()).append("Selected numbers ").append(selectedNumbers).toString());
                Intent imsintent = new Intent(this, SendMessageActivity.class);
                imsintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // One chosen number opens a plain chat through the "number" extra, e.g.
                // ["5550100"]; two or more are sent as an array with the group name and
                // create_group set.
                if(selectedNumbers.size() == 1)
                {
                    imsintent.putExtra("number", (String)selectedNumbers.get(0));
                } else
                {
                    imsintent.putExtra("selectednumbers", (String[])selectedNumbers.toArray(new String[selectedNumbers.size()]));
                    imsintent.putExtra("groupname", groupName);
                    imsintent.putExtra("create_group", true);
                }
                startActivity(imsintent);
            } else
            if(resultCode == RESULT_CANCELED)
                Toast.makeText(this, R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        // Logs the id of every clicked view before dispatch.
        Log.v("Tab id", (new StringBuilder()).append("").append(v.getId()).toString());
        switch(v.getId()) {
        case R.id.create_new_button:
            Intent intent = new Intent(this, IMSPeopleSelectionActivity.class);
            intent.putExtra("showgroupname", true);
            startActivityForResult(intent, 1001);
            break;
        case R.id.delete_ims_log:
            // Page 2 (status) has no edit mode, so the delete button does nothing there.
            int currentItem = viewPager.getCurrentItem();
            if(currentItem == 0) {
            historyFragment.toggleEditMode();
            } else if(currentItem == 1) {
            groupFragment.toggleSelectionMode();
            }
            break;
        // Each tab case gives the chosen tab its selected drawable and white text, resets the
        // other two to plain drawables and black text, then moves the pager to the matching page.
        case R.id.messages:
            messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
            groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
            messagesTab.setTextColor(getResources().getColor(android.R.color.white));
            groupMessagesTab.setTextColor(getResources().getColor(android.R.color.black));
            statusTab.setTextColor(getResources().getColor(android.R.color.black));
            viewPager.setCurrentItem(0);
            break;
        case R.id.group_messages:
            messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
            groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
            statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
            messagesTab.setTextColor(getResources().getColor(android.R.color.black));
            groupMessagesTab.setTextColor(getResources().getColor(android.R.color.white));
            statusTab.setTextColor(getResources().getColor(android.R.color.black));
            viewPager.setCurrentItem(1);
            break;
        case R.id.status:
            messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
            groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
            messagesTab.setTextColor(getResources().getColor(android.R.color.black));
            groupMessagesTab.setTextColor(getResources().getColor(android.R.color.black));
            statusTab.setTextColor(getResources().getColor(android.R.color.white));
            viewPager.setCurrentItem(2);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_main_layout);
        messagesTab = (TextView)findViewById(R.id.messages);
        groupMessagesTab = (TextView)findViewById(R.id.group_messages);
        statusTab = (TextView)findViewById(R.id.status);
        deleteLogButton = (Button)findViewById(R.id.delete_ims_log);
        createNewButton = (Button)findViewById(R.id.create_new_button);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        historyFragment = new HistoryFragment();
        fragments.add(historyFragment);
        groupFragment = new ImsHistoryFragment();
        fragments.add(groupFragment);
        statusFragment = new StatusFragment();
        fragments.add(statusFragment);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // At start only the messages tab is styled as selected; the other two keep the look set by
        // the layout.
        viewPager.setCurrentItem(0);
        messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        messagesTab.setTextColor(getResources().getColor(android.R.color.white));
        // Page changes from swiping go to TabPageChangeListener, which is given this activity.
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent keyEvent) {
        // Back is passed to the parent and consumed; every other key returns false without calling
        // super.
        if(keycode == KeyEvent.KEYCODE_BACK)
            ((RootActivity)getParent()).handleBackKey();
        else
            return false;
        return true;
    }

    @Override
    protected void onResume() {
        // Clears the message notification each time this screen comes to the front.
        MessageNotifier.getInstance(this).clearNotification();
        super.onResume();
    }
}

package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.dialogues.PasswordChangeDialogue;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * The start: hosts the call log, phone book and messages screens as tabs, starts the dialer core
 * and opens mobile money and the password change from its menu.
 */
public class RootActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root);
        SIPProvider.getInstance().start(getApplicationContext());
        TabHost tabHost = getTabHost();
        addTab(tabHost, "calllog", R.string.tab_call_log, CallLogActivity.class);
        addTab(tabHost, "phonebook", R.string.tab_phone_book, PhoneBookContainerActivity.class);
        addTab(tabHost, "messages", R.string.tab_messages, IMSFragmentActivity.class);
    }

    private void addTab(TabHost tabHost, String tag, int label, Class<?> screen) {
        TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        indicator.setText(label);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, screen)));
    }

    /** Calls the number through the dialer core, which opens the call screen. */
    public void dialNumber(String number) {
        ITelMobileDialerGUI.lastDialedNumber = number;
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("dial", number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Redraws the tab indicators after a child screen changed what they show. */
    public void refreshTabs() {
        getTabWidget().invalidate();
    }

    /** Back from a tab returns to the first tab, and from the first tab leaves the app. */
    public void handleBackKey() {
        if (getTabHost().getCurrentTab() != 0) {
            getTabHost().setCurrentTab(0);
        } else {
            finish();
        }
    }

    public void handleChildBackPressed() {
        handleBackKey();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.root_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_mobile_money:
                startActivity(new Intent(this, MoneyTransferActivity.class));
                return true;
            case R.id.menu_change_password:
                startActivity(new Intent(this, PasswordChangeDialogue.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

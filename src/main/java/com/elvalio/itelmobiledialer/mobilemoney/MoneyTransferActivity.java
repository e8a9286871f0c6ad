/*
 * Hosts the mobile money pages by swapping three fragments (transfer log, transfer input and
 * confirmation) in one container, and starts the background tasks that talk to the mobile money
 * session. onCreate fills the static state that tasks and fragments read: the MobileMoneySession,
 * cost quote, transfer details and country list. It also creates the uiHandler that tasks post
 * error toasts to, registers ActionReceiver for four broadcast actions and opens on the transfer
 * log. Because those fields are static, each new instance overwrites them. onDestroy disconnects
 * the session and unregisters the receiver.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends FragmentActivity {

	public static MobileMoneySession mobileMoneySession;
	public static CostQuote costQuote;
	public static TransferDetails transferDetails;
	/**
	 * When true, TransferLogFragment skips its pending-transfer status check on resume.
	 */
	public static boolean statusCheckDisabled = false;
	public static ArrayList countryList;
	private BroadcastReceiver actionReceiver = new ActionReceiver(this);
	private TransferLogFragment transferLogFragment;
	private MoneyTransferInputFragment transferInputFragment;
	private MoneyTransferConfirmationFragment transferConfirmFragment;
	
	/**
	 * Created in onCreate on the main thread, so runnables that background tasks post to it run
	 * there.
	 */
	Handler uiHandler;
	private CountryListLoader countryListLoader = new CountryListLoader(this);

	private AmountInquiryTask amountInquiryTask = new AmountInquiryTask(this);

	public final void checkTransferStatus(String[] numbers) {
		// The empty-string parameter is ignored; doInBackground uses only the numbers given to the
		// constructor.
		new UpdateTransferStatusTask(this, numbers).execute(new String[] { "" });
	}

	public final void showTransferLog() {
		// Each show method replaces the container's fragment without adding to the back stack, so
		// back does not return to the previous page, and the instances built in onCreate are
		// reused.
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.mobile_money_page_container, this.transferLogFragment,
						"MoneyTransferReportFragment").commit();
	}

	public final void showTransferInput() {
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.mobile_money_page_container, this.transferInputFragment,
						"MoneyTransferInputFragment").commit();
	}

	public final void showTransferConfirm() {
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.mobile_money_page_container, this.transferConfirmFragment,
						"MoneyTransferConfirmFragment").commit();
	}

	public final void refreshTransferLog() {
		new RefreshTransferLogTask(this).execute(new Void[0]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mobileMoneySession = MobileMoneySession.getInstance(this);
		costQuote = new CostQuote();
		transferDetails = new TransferDetails();
		uiHandler = new Handler();
		countryList = new ArrayList();
		setContentView(R.layout.money_transfer_container);
		transferLogFragment = new TransferLogFragment();
		transferInputFragment = new MoneyTransferInputFragment();
		transferConfirmFragment = new MoneyTransferConfirmationFragment();
		// Registered once for the screen's life, matching the unregister in onDestroy.
		// Action strings must match the senders' exactly.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("counrty_list_action");
		intentfilter.addAction("login_success_action");
		intentfilter.addAction("amount_action");
		intentfilter.addAction("money_transfer_action");
		this.registerReceiver(this.actionReceiver, intentfilter);
		showTransferLog();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The session is disconnected before the receiver is unregistered.
		mobileMoneySession.disconnect();
		this.unregisterReceiver(this.actionReceiver);
	}
}

/*
 * Shows the transfer history with buttons to start or cancel a transfer. A loader supplies the
 * history cursor, and each result gets a new TransferLogAdapter grouped on the date column. On
 * every resume the fragment asks the host activity to check the status of transfers that
 * ContactDatabase still lists as pending. It listens for the check_status_action broadcast only
 * between onResume and onPause. refreshHistory posts a RefreshHistoryRunnable through a new
 * Handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

public final class TransferLogFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {

	/**
	 * Reset on every onResume(). It is true only once a status check for pending transfers has been
	 * started.
	 */
	public static boolean checkingStatus = false;
	private BroadcastReceiver statusReceiver = new CheckStatusReceiver(this);
	ListView historyList;
	private ImageButton newTransferButton;
	private ImageButton cancelTransferButton;

	static void refreshHistory(TransferLogFragment fragment) {
		// new Handler() binds to the calling thread's Looper, so refreshHistory must be called on
		// a thread that has one, normally the main thread.
		new Handler().post(new RefreshHistoryRunnable(fragment));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.money_transfer_log, container, false);
		this.historyList = (ListView) v.findViewById(R.id.money_transfer_history);
		this.newTransferButton = (ImageButton) v.findViewById(R.id.new_money_transfer);
		this.newTransferButton.setOnClickListener(new NewTransferClickListener(this));
		this.cancelTransferButton = (ImageButton) v.findViewById(R.id.cancel_money_transfer);
		this.cancelTransferButton.setOnClickListener(new CancelTransferClickListener(this));
		return v;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loader id 0 is used, with this fragment receiving the callbacks.
		this.getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// historyList comes from onCreateView, which must have run before the loader resets.
		this.historyList.setAdapter(null);
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// A new adapter is built for each result instead of swapping the cursor, because the
		// grouping is computed from the cursor given at construction.
		TransferLogAdapter logAdapter = new TransferLogAdapter(this, cursor, "date");
		this.historyList.setAdapter(logAdapter);
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		TransferLogLoader loader = new TransferLogLoader(this, this.getActivity());
		return loader;
	}

	@Override
	public final void onResume() {
		checkingStatus = false;
		ActivityTracker.markActive();
		String[] numbers = ContactDatabase.getInstance(this.getActivity()).getPendingTransferNumbers();
		// Pending transfers are checked only when status checks are not disabled. The host
		// returned by getActivity() must be a MoneyTransferActivity, or the cast fails.
		if (numbers.length > 0 && !MoneyTransferActivity.statusCheckDisabled) {
			checkingStatus = true;
			((MoneyTransferActivity) this.getActivity()).checkTransferStatus(numbers);
		}

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("check_status_action");
		// Registered here and unregistered in onPause(), so the two must stay paired.
		this.getActivity().registerReceiver(this.statusReceiver, intentfilter);
		super.onResume();
	}

	@Override
	public final void onPause() {
		// Unregisters the receiver registered in onResume; pausing without having resumed would
		// fail here.
		this.getActivity().unregisterReceiver(this.statusReceiver);
		super.onPause();
	}
}

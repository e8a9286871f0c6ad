/*
 * Reads the pending transfer ids on the UI thread and swaps in a fresh wait dialog. Then in the
 * background it connects when needed and sends one STATUS request covering all of those ids.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * The log page's own status check of the pending transfers (also while the automatic one is off);
 * CheckStatusReceiver reloads the list with the answer.
 */
final class TransferCheckTask extends AsyncTask {

	final TransferLogFragment fragment;
	private final MoneyTransferActivity activity;
	private String[] ids;

	TransferCheckTask(TransferLogFragment fragment) {
		this.fragment = fragment;
		// The activity is taken here while the fragment is attached; later steps use it for the
		// database, the dialog and the handler.
		this.activity = (MoneyTransferActivity) fragment.getActivity();
	}

	@Override
	protected final void onPreExecute() {
		// The ids are read before the background step so that doInBackground finds a filled array.
		this.ids = ContactDatabase.getInstance(this.activity).getPendingTransferNumbers();
		MobileMoneySession.progressDialog.dismiss();
		MobileMoneySession.progressDialog = ProgressDialog.show(this.activity, this.activity.getString(R.string.getting_data),
				this.activity.getString(R.string.please_wait));
		MobileMoneySession.progressDialog.setCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (!MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MoneyTransferActivity.mobileMoneySession.connect();
		}
		if (!MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MobileMoneySession.progressDialog.dismiss();
			this.activity.uiHandler.post(new TransferCheckErrorToast(this));
		} else if (this.ids.length > 0) {
			MoneyTransferApi.requestTransferStatus(MoneyTransferActivity.mobileMoneySession.getConnection(), this.ids,
					MobileMoneySession.userName, MobileMoneySession.password);
		} else {
			// With no pending transfers no request goes out and no answer will come, so the dialog
			// closes at once.
			MobileMoneySession.progressDialog.dismiss();
		}
		return null;
	}
}

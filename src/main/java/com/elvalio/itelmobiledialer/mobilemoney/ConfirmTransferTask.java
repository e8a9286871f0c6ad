/*
 * Sends the confirmed transfer over the shared session in the background, connecting first when
 * needed; the outcome comes later as money_transfer_action.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/** Sends the confirmed transfer; ActionReceiver ends the processing when the server answers. */
final class ConfirmTransferTask extends AsyncTask {

	final MoneyTransferConfirmationFragment fragment;

	ConfirmTransferTask(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (!MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MoneyTransferActivity.mobileMoneySession.connect();
		}
		if (MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MoneyTransferApi.requestTransfer(MoneyTransferActivity.mobileMoneySession.getConnection(), MobileMoneySession.userName,
					MobileMoneySession.password, MoneyTransferActivity.transferDetails);
		} else {
			// doInBackground runs off the UI thread, so the connection-closed notice is posted
			// through the fragment's handler.
			this.fragment.handler.post(new ConnectionClosedRunnable(this));
		}
		return null;
	}
}

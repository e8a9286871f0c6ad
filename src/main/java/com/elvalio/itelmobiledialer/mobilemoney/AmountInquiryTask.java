/*
 * Runs off the UI thread and connects the shared session when needed. It then sends the cost
 * request with the stored account, and the answer arrives later as amount_action.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/** Asks what the transfer in transferDetails costs; ActionReceiver shows the confirmation page with it. */
final class AmountInquiryTask extends AsyncTask {

	final MoneyTransferActivity activity;

	AmountInquiryTask(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (!MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MoneyTransferActivity.mobileMoneySession.connect();
		}
		if (MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MoneyTransferApi.requestCost(MoneyTransferActivity.mobileMoneySession.getConnection(), MobileMoneySession.userName,
					MobileMoneySession.password, MoneyTransferActivity.transferDetails);
		} else {
			// Without a connection no answer will come, so the wait dialog closes here and the
			// error toast goes through the UI handler.
			MobileMoneySession.progressDialog.dismiss();
			this.activity.uiHandler.post(new AmountInquiryErrorToast(this));
		}
		return null;
	}
}

/*
 * Works in two phases. On the UI thread it saves the input page's values and swaps in a fresh
 * cancelable wait dialog. In the background it connects when needed and sends LOGIN.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * Sends the checked input page: stores its values in transferDetails and logs in; on the login's success
 * ActionReceiver asks for the cost (AmountInquiryTask).
 */
final class SendTransferTask extends AsyncTask {

	final MoneyTransferInputFragment fragment;

	SendTransferTask(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final void onPreExecute() {
		// The values are saved before the request so that transferDetails is ready when the cost
		// inquiry reads it after the login answer.
		this.fragment.saveTransferDetails();
		MobileMoneySession.progressDialog.dismiss();
		MobileMoneySession.progressDialog = ProgressDialog.show(this.fragment.getActivity(),
				this.fragment.getString(R.string.getting_data), this.fragment.getString(R.string.please_wait));
		MobileMoneySession.progressDialog.setCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (!MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MoneyTransferActivity.mobileMoneySession.connect();
		}
		if (MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MoneyTransferApi.requestLogin(MoneyTransferActivity.mobileMoneySession.getConnection(), MobileMoneySession.userName,
					MobileMoneySession.password);
		} else {
			// Without a connection no login answer arrives, so the dialog closes here and the
			// error toast goes to the UI thread through the fragment's handler.
			MobileMoneySession.progressDialog.dismiss();
			this.fragment.handler.post(new SendTransferErrorToast(this));
		}
		return null;
	}
}

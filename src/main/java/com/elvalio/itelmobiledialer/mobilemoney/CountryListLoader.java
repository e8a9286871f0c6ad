/*
 * Shows a fresh cancelable wait dialog on the UI thread. In the background it connects when needed
 * and requests the country list, and the dialog stays open until the COUNTRIES answer is handled.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/** Asks for the countries of a new transfer; ActionReceiver opens the input page with them. */
final class CountryListLoader extends AsyncTask {

	final MoneyTransferActivity activity;

	CountryListLoader(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute() {
		// The dialog is shared and replaced here, so the previous one is dismissed first so that
		// none is left on screen.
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
		if (MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MoneyTransferApi.requestCountryList(MoneyTransferActivity.mobileMoneySession.getConnection(), MobileMoneySession.userName,
					MobileMoneySession.password);
		} else {
			// No answer can arrive without a connection, so the dialog closes here; the toast is
			// posted because this code runs off the UI thread.
			MobileMoneySession.progressDialog.dismiss();
			this.activity.uiHandler.post(new CountryListErrorToast(this));
		}
		return null;
	}
}

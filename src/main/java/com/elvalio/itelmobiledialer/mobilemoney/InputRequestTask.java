/*
 * Runs each time a country is picked. It replaces the input page's own wait dialog, then in the
 * background connects when needed and sends TYPES with the country id. The Boolean it returns
 * tells onPostExecute whether the connection failed.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * Asks for the transaction and account types of the selected country; InputListReceiver
 * fills the spinners with them.
 */
final class InputRequestTask extends AsyncTask {

	final MoneyTransferInputFragment fragment;

	InputRequestTask(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final void onPreExecute() {
		// The dialog is static and stays null until the first request, so it is checked before a
		// previous one is dismissed.
		if (MoneyTransferInputFragment.progressDialog != null) {
			MoneyTransferInputFragment.progressDialog.dismiss();
		}
		MoneyTransferInputFragment.progressDialog = ProgressDialog.show(this.fragment.getActivity(),
				this.fragment.getString(R.string.getting_data), this.fragment.getString(R.string.please_wait));
		MoneyTransferInputFragment.progressDialog.setCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (!MoneyTransferActivity.mobileMoneySession.isConnected()) {
			MoneyTransferActivity.mobileMoneySession.connect();
		}
		if (!MoneyTransferActivity.mobileMoneySession.isConnected()) {
			return Boolean.FALSE;
		}
		MoneyTransferApi.requestTypes(MoneyTransferActivity.mobileMoneySession.getConnection(), MobileMoneySession.userName,
				MobileMoneySession.password, "" + this.fragment.selectedCountryId);
		return Boolean.TRUE;
	}

	@Override
	protected final void onPostExecute(Object connected) {
		// Comparing by identity works because doInBackground only returns the Boolean constants;
		// on success the dialog stays until InputListReceiver dismisses it after TYPES.
		if (connected == Boolean.FALSE) {
			MoneyTransferInputFragment.progressDialog.dismiss();
			Toast.makeText(this.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
		}
	}
}

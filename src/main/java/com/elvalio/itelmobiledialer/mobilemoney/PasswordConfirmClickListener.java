/*
 * Handles the OK button of the password dialog. The typed text is compared with the value stored
 * under "password" in the "MobileDialer" preferences, which is an empty string when nothing is
 * stored. On a match the listener dismisses the dialog, shows the shared progress dialog, disables
 * status checks, schedules ProcessingTimeoutRunnable on the fragment's handler and starts
 * ConfirmTransferTask. Otherwise it shows a long toast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class PasswordConfirmClickListener implements View.OnClickListener {
	final MoneyTransferConfirmationFragment fragment;

	PasswordConfirmClickListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		String password = this.fragment.passwordField.getText().toString();

		SharedPreferences pref = this.fragment.getActivity().getSharedPreferences(
				"MobileDialer", Context.MODE_PRIVATE);

		if (password.equals(pref.getString("password", ""))) {
			this.fragment.passwordDialog.dismiss();
			String message = this.fragment.getString(R.string.your_transaction_is_processing);
			// Stored in the static field so that ProcessingTimeoutRunnable can dismiss it later.
			MoneyTransferConfirmationFragment.progressDialog = ProgressDialog.show(this.fragment.getActivity(), "",
					"", true);
			MoneyTransferConfirmationFragment.progressDialog.setMessage(message);
			MoneyTransferActivity.statusCheckDisabled = true;
			// gives up waiting for the result after one minute
			this.fragment.handler.postDelayed(new ProcessingTimeoutRunnable(
					this), 60000);
			new ConfirmTransferTask(fragment).execute();

		} else {
			Toast.makeText(this.fragment.getActivity(),
					R.string.password_is_not_correct, Toast.LENGTH_LONG)
					.show();
		}
	}
}

/*
 * Validates the transfer form when send is clicked. It copies the account number, amount and
 * notification number fields into the fragment's value fields. SendTransferTask starts only when a
 * transaction type is available and neither the account number nor the amount is empty. Otherwise
 * one toast names the first failing check, taken in that order; the notification number may be
 * empty.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class SendTransferClickListener implements View.OnClickListener {

	final MoneyTransferInputFragment fragment;

	SendTransferClickListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {

		// transactionOk starts at 1 only if types exist, and each later check can only drop it to
		// 0. For example, with types loaded, number "42" and an empty amount, it ends at 0 and the
		// give-amount toast shows.
		int transactionOk = this.fragment.transactionTypeItems.size() == 0 ? 0 : 1;
		this.fragment.transactionNumberValue = this.fragment.transactionNumberField.getText().toString();
		transactionOk = this.fragment.transactionNumberValue.length() == 0 ? 0 : transactionOk;
		this.fragment.amountValue = this.fragment.amountField.getText().toString();
		transactionOk = this.fragment.amountValue.length() == 0 ? 0 : transactionOk;
		this.fragment.notificationNumberValue = this.fragment.notificationNumberField.getText().toString();
		if (transactionOk != 0) {
			new SendTransferTask(this.fragment).execute(new Void[0]);
		} else if (this.fragment.transactionTypeItems.size() == 0) {
			Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.not_available), Toast.LENGTH_SHORT).show();
		} else if (this.fragment.transactionNumberValue.length() == 0) {
			Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.give_account_number), Toast.LENGTH_SHORT).show();
		} else if (this.fragment.amountValue.length() == 0) {
			Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.give_amount), Toast.LENGTH_SHORT).show();
		}
	}
}

package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/** Asks for the password before the transfer goes out. */
final class ConfirmClickListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	ConfirmClickListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		this.fragment.passwordDialog.show();
	}
}

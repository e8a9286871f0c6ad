/*
 * Returns from the confirmation page to the input page; the fragment must be attached to a
 * MoneyTransferActivity or the cast fails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	BackClickListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		((MoneyTransferActivity) this.fragment.getActivity()).showTransferInput();
	}
}

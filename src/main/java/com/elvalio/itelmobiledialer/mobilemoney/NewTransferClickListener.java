/*
 * Starts a new transfer from the log page by loading the country list; the fragment must sit in a
 * MoneyTransferActivity for the cast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/** A new transfer starts with the country list. */
final class NewTransferClickListener implements View.OnClickListener {

	final TransferLogFragment fragment;

	NewTransferClickListener(TransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		new CountryListLoader((MoneyTransferActivity) this.fragment.getActivity()).execute();
	}
}

package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/** Nothing depends on the account type until the form is sent, which reads the spinner. */
final class AccountTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	final MoneyTransferInputFragment fragment;

	AccountTypeSelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}

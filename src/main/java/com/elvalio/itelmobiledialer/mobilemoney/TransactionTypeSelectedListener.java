/*
 * Shows the account types that belong to the transaction type picked in the input page's spinner.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	final MoneyTransferInputFragment fragment;

	TransactionTypeSelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The position indexes transactionTypeItems, so that list must hold the spinner's items in
		// the same order.
		this.fragment.showAccountTypes((String) this.fragment.transactionTypeItems.get(position));
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}

package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/** A country's transaction and account types come from the server when it is picked. */
final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

	final MoneyTransferInputFragment fragment;

	CountrySelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		this.fragment.selectedCountryId = ((CountryInfo) MoneyTransferActivity.countryList.get(position)).getId();
		this.fragment.startInputRequestTask();
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}

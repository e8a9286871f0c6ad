package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

/** Fills the input page's spinners from the money server's lists. */
final class InputListReceiver extends BroadcastReceiver {

	final MoneyTransferInputFragment fragment;

	InputListReceiver(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("bank_list_action".equals(action)) {
			// each entry is "transaction type=account type,account type"
			this.fragment.serviceTypeCodes.clear();
			this.fragment.accountTypeGroups.clear();
			for (String type : intent.getStringArrayExtra("types")) {
				int equals = type.indexOf('=');
				this.fragment.serviceTypeCodes.add(type.substring(0, equals));
				this.fragment.accountTypeGroups.add(new ArrayList(Arrays.asList(type.substring(equals + 1).split(","))));
			}
			this.fragment.refreshTransactionTypes();
			// the type spinner stays on its position, so its listener may not run again
			if (this.fragment.serviceTypeCodes.size() > 0) {
				this.fragment.showAccountTypes((String) this.fragment.transactionTypeSpinner.getSelectedItem());
			}
			MoneyTransferInputFragment.progressDialog.dismiss();
		} else if ("counrty_list_action".equals(action)) {
			this.fragment.refreshCountries();
		}
	}
}

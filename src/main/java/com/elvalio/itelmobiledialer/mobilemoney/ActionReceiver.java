/*
 * Handles the broadcasts that MobileMoneySession's reader sends for each server answer. Each one
 * updates static state in MoneyTransferActivity, and most then switch its page. A login success
 * starts the cost inquiry, a cost answer fills costQuote before the confirmation page opens, and a
 * transfer answer clears statusCheckDisabled and reloads the log.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Moves the screen on as the money server answers: input page, cost inquiry, confirmation, log. */
final class ActionReceiver extends BroadcastReceiver {

	final MoneyTransferActivity activity;

	ActionReceiver(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("counrty_list_action".equals(action)) {
			// each entry is "id:name"
			MoneyTransferActivity.countryList.clear();
			// Each entry must have a colon and a numeric id, for example "12:Ghana" gives id 12
			// and name Ghana.
			for (String country : intent.getStringArrayExtra("countries")) {
				int colon = country.indexOf(':');
				MoneyTransferActivity.countryList.add(new CountryInfo(Integer.parseInt(country.substring(0, colon)),
						country.substring(colon + 1)));
			}
			MobileMoneySession.progressDialog.dismiss();
			this.activity.showTransferInput();
		} else if ("login_success_action".equals(action)) {
			// SendTransferTask stored transferDetails before it logged in, so the cost inquiry can
			// read them now.
			new AmountInquiryTask(this.activity).execute();
		} else if ("amount_action".equals(action)) {
			MoneyTransferActivity.costQuote.cost = intent.getStringExtra("cost");
			MoneyTransferActivity.costQuote.confirmationMessage = intent.getStringExtra("message");
			MobileMoneySession.progressDialog.dismiss();
			this.activity.showTransferConfirm();
		} else if ("money_transfer_action".equals(action)) {
			// the processing is over: the timeout finds no dialog
			if (MoneyTransferConfirmationFragment.progressDialog != null) {
				MoneyTransferConfirmationFragment.progressDialog.dismiss();
				MoneyTransferConfirmationFragment.progressDialog = null;
			}
			MoneyTransferActivity.statusCheckDisabled = false;
			this.activity.showTransferLog();
			this.activity.refreshTransferLog();
		}
	}
}

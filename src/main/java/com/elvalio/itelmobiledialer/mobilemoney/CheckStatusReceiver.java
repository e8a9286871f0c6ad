package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The transfers in the database were updated from the server: reload the log. */
final class CheckStatusReceiver extends BroadcastReceiver {

	final TransferLogFragment fragment;

	CheckStatusReceiver(TransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		MobileMoneySession.progressDialog.dismiss();
		TransferLogFragment.refreshHistory(this.fragment);
	}
}

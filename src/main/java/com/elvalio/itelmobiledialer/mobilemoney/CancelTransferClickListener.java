package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/** The log page's second button checks the pending transfers now. */
final class CancelTransferClickListener implements View.OnClickListener {

	final TransferLogFragment fragment;

	CancelTransferClickListener(TransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		new TransferCheckTask(this.fragment).execute();
	}
}

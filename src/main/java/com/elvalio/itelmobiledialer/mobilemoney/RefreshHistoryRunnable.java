package com.elvalio.itelmobiledialer.mobilemoney;

final class RefreshHistoryRunnable implements Runnable {

	final TransferLogFragment fragment;

	RefreshHistoryRunnable(TransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
	}
}

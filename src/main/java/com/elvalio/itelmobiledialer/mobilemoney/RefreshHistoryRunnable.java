package com.elvalio.itelmobiledialer.mobilemoney;

final class RefreshHistoryRunnable implements Runnable {

	final TransferLogFragment fragment;

	RefreshHistoryRunnable(TransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// Posted for a server answer that came as the screen closed: nothing to load once the fragment is gone.
		if (this.fragment.getActivity() != null) {
			this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
		}
	}
}

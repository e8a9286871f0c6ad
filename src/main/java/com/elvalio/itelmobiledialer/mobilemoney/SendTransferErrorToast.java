/*
 * Shows the short connection-closed toast in the activity of the fragment held by
 * SendTransferTask; as a Runnable it can be posted to the UI thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class SendTransferErrorToast implements Runnable {

	final SendTransferTask task;

	SendTransferErrorToast(SendTransferTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		Toast.makeText(this.task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Shows a short toast telling the user the connection was closed, using the activity of the
 * fragment held by the given ConfirmTransferTask.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class ConnectionClosedRunnable implements Runnable {
    final ConfirmTransferTask task;

    ConnectionClosedRunnable(ConfirmTransferTask confirm_transfer_task) {
        this.task = confirm_transfer_task;
    }

    @Override
    public final void run() {
        Toast.makeText(this.task.fragment.getActivity(), R.string.connection_closed_alert,
                Toast.LENGTH_SHORT).show();
    }
}

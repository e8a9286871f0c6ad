/*
 * Shows the long update-failed toast in the activity held by UpdateTransferStatusTask; it is
 * posted to the uiHandler when no connection can be made.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class UpdateFailedToast implements Runnable {

    final UpdateTransferStatusTask task;

    UpdateFailedToast(UpdateTransferStatusTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(this.task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
    }
}

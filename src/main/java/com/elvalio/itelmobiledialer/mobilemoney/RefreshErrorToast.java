package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class RefreshErrorToast implements Runnable {

    final RefreshTransferLogTask task;

    RefreshErrorToast(RefreshTransferLogTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Short toast (duration 0), posted through uiHandler when the log refresh cannot connect.
        Toast.makeText(this.task.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}

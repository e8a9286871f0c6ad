/*
 * Shows the short connection-closed toast in the activity held by AmountInquiryTask; as a Runnable
 * it can be posted to the UI thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class AmountInquiryErrorToast implements Runnable {

    final AmountInquiryTask task;

    AmountInquiryErrorToast(AmountInquiryTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(this.task.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}

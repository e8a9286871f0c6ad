/*
 * Runs one minute after a confirmed password. If the shared progress dialog is still referenced,
 * it dismisses it, tells the user to check the status later and turns status checks back on.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class ProcessingTimeoutRunnable implements Runnable {
    final PasswordConfirmClickListener passwordListener;

    ProcessingTimeoutRunnable(PasswordConfirmClickListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    @Override
    public final void run() {
        // A null dialog skips every step, including turning status checks back on.
        if (MoneyTransferConfirmationFragment.progressDialog != null) {
            MoneyTransferConfirmationFragment.progressDialog.dismiss();
            Toast.makeText(this.passwordListener.fragment.context,
                    R.string.your_transaction_is_processing_check_status_later,
                    Toast.LENGTH_LONG).show();
            MoneyTransferActivity.statusCheckDisabled = false;
        }
    }
}

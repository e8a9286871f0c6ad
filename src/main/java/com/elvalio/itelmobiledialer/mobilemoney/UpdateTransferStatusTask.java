/*
 * Requests the status of the given transfer numbers over the shared MobileMoneySession in the
 * background, connecting first if needed. onPreExecute replaces any showing progress dialog with a
 * new cancelable one. doInBackground dismisses that dialog at once when the array is empty. If no
 * connection can be made, it dismisses the dialog and posts UpdateFailedToast to the activity's
 * uiHandler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class UpdateTransferStatusTask extends AsyncTask {

    final MoneyTransferActivity activity;
    final String[] numbers;

    UpdateTransferStatusTask(MoneyTransferActivity activity, String[] numbers) {
        this.activity = activity;
        this.numbers = numbers;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (!MoneyTransferActivity.mobileMoneySession.isConnected()) {
            MoneyTransferActivity.mobileMoneySession.connect();
        }
        if (MoneyTransferActivity.mobileMoneySession.isConnected()) {
            // An empty array sends no request; the dialog is simply closed.
            if (this.numbers.length > 0) {
                MoneyTransferApi.requestTransferStatus(MoneyTransferActivity.mobileMoneySession.getConnection(), this.numbers,
                        MobileMoneySession.userName, MobileMoneySession.password);
            } else {
                MobileMoneySession.progressDialog.dismiss();
            }
        } else {
            MobileMoneySession.progressDialog.dismiss();
            this.activity.uiHandler.post(new UpdateFailedToast(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        // As in RefreshTransferLogTask, MobileMoneySession.progressDialog must be non-null before
        // this is called.
        MobileMoneySession.progressDialog.dismiss();
        MobileMoneySession.progressDialog =
                ProgressDialog.show(this.activity, this.activity.getString(R.string.getting_data),
                                    this.activity.getString(R.string.please_wait));
        MobileMoneySession.progressDialog.setCancelable(true);
    }
}

/*
 * Requests the transfer log over the shared MobileMoneySession in the background, connecting first
 * if needed. onPreExecute replaces any showing progress dialog with a new cancelable one. If no
 * connection can be made, the dialog is dismissed and RefreshErrorToast is posted to the
 * activity's uiHandler. When the request is sent, the dialog is not dismissed here.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class RefreshTransferLogTask extends AsyncTask {

    final MoneyTransferActivity activity;

    RefreshTransferLogTask(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (!MoneyTransferActivity.mobileMoneySession.isConnected()) {
            MoneyTransferActivity.mobileMoneySession.connect();
        }
        // Checked again because connect() may leave the session unconnected.
        if (MoneyTransferActivity.mobileMoneySession.isConnected()) {
            MoneyTransferApi.requestTransferLog(MoneyTransferActivity.mobileMoneySession.getConnection(), MobileMoneySession.userName,
                    MobileMoneySession.password);
        } else {
            MobileMoneySession.progressDialog.dismiss();
            this.activity.uiHandler.post(new RefreshErrorToast(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Dismisses the previous dialog, so MobileMoneySession.progressDialog must already be
        // non-null before the first run.
        MobileMoneySession.progressDialog.dismiss();
        MobileMoneySession.progressDialog =
                ProgressDialog.show(this.activity, this.activity.getString(R.string.getting_data),
                                    this.activity.getString(R.string.please_wait));
        MobileMoneySession.progressDialog.setCancelable(true);
    }
}

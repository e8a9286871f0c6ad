/*
 * Receives the uploadComplete broadcast that ProfileImageUploadTask sends and shows a short toast
 * chosen by its success extra.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/** Tells the user how the profile picture upload ended. */
final class UploadCompleteReceiver extends BroadcastReceiver {

    final StatusFragment fragment;

    UploadCompleteReceiver(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing success extra counts as false, so the failure text is shown.
        Toast.makeText(fragment.getActivity(), intent.getBooleanExtra("success", false)
                ? R.string.profile_picture_uploaded : R.string.profile_picture_upload_failed, Toast.LENGTH_SHORT).show();
    }
}

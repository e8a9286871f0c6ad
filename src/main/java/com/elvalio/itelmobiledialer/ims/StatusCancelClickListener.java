package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/** Closes the status note dialog without changing the note. */
final class StatusCancelClickListener implements DialogInterface.OnClickListener {

    final StatusFragment fragment;

    StatusCancelClickListener(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

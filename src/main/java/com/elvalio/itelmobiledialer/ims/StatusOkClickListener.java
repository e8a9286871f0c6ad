package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/** Takes the typed status note and posts it with the presence state. */
final class StatusOkClickListener implements DialogInterface.OnClickListener {

    final StatusFragment fragment;
    final EditText input;

    StatusOkClickListener(StatusFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.statusText.setText(input.getText().toString());
        fragment.postStatus();
    }
}

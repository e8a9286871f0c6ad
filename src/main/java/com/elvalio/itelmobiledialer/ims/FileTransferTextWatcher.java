/*
 * Swaps the send and sound buttons after every edit of the message text, whether typed, pasted or
 * set in code, so exactly one of them is visible.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** With text typed the send button stands in place of the sound button; without, the reverse. */
final class FileTransferTextWatcher implements TextWatcher {

    final SendMessageActivity activity;

    FileTransferTextWatcher(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only emptiness counts, so text made only of spaces still shows the send button.
        boolean empty = s.length() == 0;
        activity.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.soundButton.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}

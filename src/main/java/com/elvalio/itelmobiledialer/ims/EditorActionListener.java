/*
 * Sends on any editor action, whatever the actionId or event. Returning true marks the action as
 * handled, so its default handling is skipped.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's action key sends the message. */
final class EditorActionListener implements TextView.OnEditorActionListener {

    final SendMessageActivity activity;

    EditorActionListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        SendMessageActivity.sendMessage(activity);
        return true;
    }
}

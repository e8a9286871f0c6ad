/*
 * Reads the text saved by the last long-pressed message from SendMessageActivity's static
 * selectedMessageText, then closes the options popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/** Copies the pressed message's text to the clipboard. */
final class CopyMessageListener implements View.OnClickListener {

    final MessageOptionsPopup popup;

    CopyMessageListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // For a file message this is the raw "[file]:" path text, since ChatWindow saves the
        // unprocessed content.
        clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.selectedMessageText));
        popup.dismiss();
    }
}

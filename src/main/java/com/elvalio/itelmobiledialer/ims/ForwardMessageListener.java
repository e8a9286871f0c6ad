package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Forwards the pressed message (its text is in selectedMessageText): once the popup is gone a
 * contact is picked, whose chat opens with the text.
 */
final class ForwardMessageListener implements View.OnClickListener {

    final MessageOptionsPopup popup;

    ForwardMessageListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.pendingContactPick = true;
        popup.dismiss();
    }
}

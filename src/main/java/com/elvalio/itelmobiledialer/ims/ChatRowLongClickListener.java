package com.elvalio.itelmobiledialer.ims;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

/**
 * Keeps the pressed message as the popup's target (its chat's number, text, date and id) and opens
 * the message options popup.
 */
final class ChatRowLongClickListener implements View.OnLongClickListener {

    final ChatWindow chatWindow;
    final String number;
    final String text;
    final long date;
    final long id;

    ChatRowLongClickListener(ChatWindow chatWindow, String number, String text, long date, long id) {
        this.chatWindow = chatWindow;
        this.number = number;
        this.text = text;
        this.date = date;
        this.id = id;
    }

    @Override
    public final boolean onLongClick(View view) {
        SendMessageActivity.selectedMessageNumber = number;
        SendMessageActivity.selectedMessageText = text;
        SendMessageActivity.selectedMessageDate = date;
        SendMessageActivity.selectedMessageId = Long.valueOf(id);
        // The popup stands above the pressed row, or below it when the row is too near the top.
        SendMessageActivity activity = chatWindow.activity;
        Rect bounds = SendMessageActivity.getViewBounds(view);
        int y = bounds.top + activity.popupOffsetY < activity.popupMargin
                ? bounds.bottom + activity.popupMargin : bounds.top + activity.popupOffsetY;
        activity.messageOptionsPopup.showAtLocation(view, Gravity.NO_GRAVITY, bounds.centerX() + activity.popupOffsetX, y);
        return true;
    }
}

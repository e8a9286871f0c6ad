package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactDatabase;

/**
 * The newest currentPage x 50 messages of the open chat, oldest first, which it marks read;
 * visibleCount becomes the count loaded.
 */
final class MessageCursorLoader extends CursorLoader {

    final SendMessageActivity activity;

    MessageCursorLoader(SendMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Cursor loadInBackground() {
        ContactDatabase database = ContactDatabase.getInstance(getContext());
        database.markRead(SendMessageActivity.number, SendMessageActivity.groupId);
        Cursor cursor = database.getChatMessages(SendMessageActivity.number, SendMessageActivity.groupId, activity.currentPage * 50);
        activity.visibleCount = cursor.getCount();
        return cursor;
    }
}

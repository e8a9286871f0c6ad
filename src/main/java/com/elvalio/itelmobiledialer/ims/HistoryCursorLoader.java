package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactDatabase;

/**
 * The last message of every conversation matching the search, up to 50 rows more than the last
 * load; requestedCount becomes the count loaded.
 */
final class HistoryCursorLoader extends CursorLoader {

    final HistoryFragment host;

    HistoryCursorLoader(HistoryFragment host, Context context) {
        super(context);
        this.host = host;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = ContactDatabase.getInstance(getContext()).getConversations(false, host.lastQuery, host.requestedCount + 50);
        host.requestedCount = cursor.getCount();
        host.cursor = cursor;
        return cursor;
    }
}

package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactDatabase;

/**
 * The last message of every group matching the search, up to 50 rows more than the last load;
 * rowCount becomes the count loaded.
 */
final class ImsHistoryLoader extends CursorLoader {

    final ImsHistoryFragment fragment;

    ImsHistoryLoader(ImsHistoryFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = ContactDatabase.getInstance(getContext()).getConversations(true, fragment.query, fragment.rowCount + 50);
        fragment.rowCount = cursor.getCount();
        fragment.cursor = cursor;
        return cursor;
    }
}

/*
 * The loader behind LegacyCallLogFragment's list; it asks getCallLogs with true and writes into
 * the fragment from the loader thread.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactDatabase;

/** The newest loadCount x 50 call-through (legacy) call-log rows; records their count in lastCount for paging. */
final class LegacyCallLogCursorLoader extends CursorLoader {

    final LegacyCallLogFragment fragment;

    LegacyCallLogCursorLoader(LegacyCallLogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        // loadCount 2 asks for up to 100 rows, so every reload reads all earlier pages again.
        Cursor cursor = ContactDatabase.getInstance(getContext()).getCallLogs(true, fragment.loadCount * 50);
        // LegacyCallLogAdapter compares each bound position with lastCount - 1 to ask for the next
        // page.
        fragment.lastCount = cursor.getCount();
        fragment.cursor = cursor;
        return cursor;
    }
}

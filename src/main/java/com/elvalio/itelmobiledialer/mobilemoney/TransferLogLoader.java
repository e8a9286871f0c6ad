/*
 * A cursor loader whose background load returns ContactDatabase's transfers cursor; the log
 * refreshes whenever its fragment restarts loader 0.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactDatabase;

/** Every stored transfer, newest first. */
final class TransferLogLoader extends CursorLoader {

    TransferLogLoader(TransferLogFragment fragment, Context context) {
        super(context);
    }

    @Override
    public final Cursor loadInBackground() {
        return ContactDatabase.getInstance(getContext()).getTransfers();
    }
}

package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactDatabase;

/** The numbers the IM service has told of, with their phone-book names. */
final class SubscribedNumbersLoader extends CursorLoader {

    SubscribedNumbersLoader(Context context) {
        super(context);
    }

    @Override
    public final Cursor loadInBackground() {
        return ContactDatabase.getInstance(getContext()).getContacts(null);
    }
}

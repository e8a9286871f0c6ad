/*
 * Queries ContactDatabase on a background thread for the fragment's current numbers, so a reload
 * after fragment.numbers changes picks up the new list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactDatabase;

/** The dialog's member numbers with their names and presence. */
final class GroupMembersLoader extends CursorLoader {

    final ImsGroupMembersFragment fragment;

    GroupMembersLoader(ImsGroupMembersFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        // The numbers are copied into a fresh String array on each load.
        return ContactDatabase.getInstance(getContext()).getContacts((String[]) fragment.numbers.toArray(new String[0]));
    }
}

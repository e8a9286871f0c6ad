/*
 * Two content-provider queries build one flat list: the first turns the picked contact URI into
 * its _ID and display name, and the second collects the phone rows whose CONTACT_ID equals that
 * id. Callers must read index 0 as the name and the rest as numbers, in the order the phone query
 * returns them. The only state is the shared instance made on first use.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.LinkedList;
import java.util.List;

/** Reads a picked contact: its display name first, then each of its phone numbers. */
public final class ContactNumberExtractor {

    private static ContactNumberExtractor instance;

    private ContactNumberExtractor() {
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot each create an instance.
     */
    public static synchronized ContactNumberExtractor getInstance() {
        if (instance == null)
            instance = new ContactNumberExtractor();
        return instance;
    }

    /** Empty when the contact is not found. */
    public List<String> extractNumbers(Context context, Uri contactUri) {
        List<String> list = new LinkedList<String>();
        ContentResolver resolver = context.getContentResolver();
        Cursor contact = resolver.query(contactUri, new String[] { ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
        // A null cursor gives the empty list instead of an exception.
        if (contact == null)
            return list;
        try {
            if (!contact.moveToFirst())
                return list;
            // Index 0 always holds the name, which is null when that column is null; numbers
            // follow from index 1.
            list.add(contact.getString(1));
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contact.getString(0) }, null);
            if (phones != null) {
                while (phones.moveToNext())
                    list.add(phones.getString(0));
                phones.close();
            }
        } finally {
            // The finally block closes the contact cursor on every path, including the early
            // return for a cursor with no rows.
            contact.close();
        }
        return list;
    }
}

package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import java.io.InputStream;

/** Names and photos of phone numbers from the phone book (ContactsContract). */
public final class ContactLookup {

    private ContactLookup() {
    }

    /** The first value of column for the query, or null when there is none. */
    private static String first(Context context, Uri uri, String column) {
        Cursor c = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static String lookup(Context context, String number, String column) {
        if (number == null || number.length() == 0) {
            return null;
        }
        return first(context, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), column);
    }

    /** The contact's display name, or null for an unknown number. */
    public static String getContactName(Context context, String number) {
        return lookup(context, number, PhoneLookup.DISPLAY_NAME);
    }

    public static String lookupName(Context context, String number) {
        return getContactName(context, number);
    }

    /** The contact's photo, or null. */
    public static Bitmap getContactPhoto(Context context, String number) {
        String id = lookup(context, number, PhoneLookup._ID);
        if (id == null) {
            return null;
        }
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    public static Uri getContactPhotoUri(Context context, String number) {
        String uri = lookup(context, number, PhoneLookup.PHOTO_URI);
        return uri == null ? null : Uri.parse(uri);
    }

    /** The photo of the device owner's own contact card, or null. */
    public static Uri getOwnerPhotoUri(Context context) {
        String uri = first(context, ContactsContract.Profile.CONTENT_URI, ContactsContract.Profile.PHOTO_URI);
        return uri == null ? null : Uri.parse(uri);
    }
}

package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * Sets a row's contact image. Lookups are cached per number, and a null result is cached so it is
 * not retried.
 */
final class ContactPhotoUpdater implements Runnable {
    final String phoneNumber;

    final ContactViewHolder holder;

    final ContactInfoCache adapter;

    ContactPhotoUpdater(ContactInfoCache contactinfocache, String s, ContactViewHolder contactviewholder) {
        adapter = contactinfocache;
        phoneNumber = s;
        holder = contactviewholder;
    }

    @Override
    public final void run() {
        Bitmap b;
        // containsKey rather than a null check, so a cached null still counts as looked up.
        if (!adapter.photoCache.containsKey(phoneNumber)) {
            Bitmap photo = b = ContactLookup.getContactPhoto(adapter.fragment.getActivity(), phoneNumber);
            adapter.photoCache.put(phoneNumber, photo);
        } else {
            b = (Bitmap) adapter.photoCache.get(phoneNumber);
        }
        // Null means no photo, so the placeholder image is shown.
        if (b == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(b);
        }
    }
}

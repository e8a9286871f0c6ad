/*
 * Sets the contact image of one LegacyCallLogViewHolder from the LegacyCallLogAdapter's
 * photoCache, and queries ContactLookup only when the number has no entry yet.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class ContactPhotoUpdater implements Runnable {
    final String phoneNumber;

    final LegacyCallLogViewHolder holder;

    final LegacyCallLogAdapter adapter;

    ContactPhotoUpdater(LegacyCallLogAdapter adapter, String phoneNumber, LegacyCallLogViewHolder holder) {
        this.adapter = adapter;
        this.phoneNumber = phoneNumber;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bitmap photo;
        // A null result is cached like a photo, so a number with no photo is looked up once and
        // then keeps showing the placeholder drawable.
        if (!adapter.photoCache.containsKey(phoneNumber)) {
            photo = ContactLookup.getContactPhoto(adapter.fragment.getActivity(), phoneNumber);
            adapter.photoCache.put(phoneNumber, photo);
        } else {
            photo = (Bitmap) adapter.photoCache.get(phoneNumber);
        }
        if (photo == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(photo);
        }
    }
}

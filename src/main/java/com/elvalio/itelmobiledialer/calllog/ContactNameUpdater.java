/*
 * Fills the name and number text of one LegacyCallLogViewHolder. It uses the
 * LegacyCallLogAdapter's nameCache first and falls back to a ContactLookup query through the
 * adapter fragment's activity.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class ContactNameUpdater implements Runnable {
    final String phoneNumber;

    final LegacyCallLogViewHolder holder;

    final LegacyCallLogAdapter adapter;

    ContactNameUpdater(LegacyCallLogAdapter adapter, String phoneNumber, LegacyCallLogViewHolder holder) {
        this.adapter = adapter;
        this.phoneNumber = phoneNumber;
        this.holder = holder;
    }

    @Override
    public final void run() {
        String name;
        // A miss stores the lookup result even when it is null, so a number without a contact is
        // queried only once.
        if (!adapter.nameCache.containsKey(phoneNumber)) {
            name = ContactLookup.getContactName(adapter.fragment.getActivity(), phoneNumber);
            adapter.nameCache.put(phoneNumber, name);
        } else {
            name = (String) adapter.nameCache.get(phoneNumber);
        }
        // Without a name, the number moves to the name line and the second line shows the unknown
        // label.
        if (name == null || name.equals("")) {
            holder.nameText.setText(phoneNumber);
            holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
        } else {
            holder.nameText.setText(name);
            holder.numberText.setText(phoneNumber);
        }
    }
}

/*
 * Resolves the display name for one call-log row after binding, once CallLogAdapter.bindView posts
 * it to the fragment's handler. It checks the adapter's shared nameCache, queries ContactLookup
 * only when the number has no entry, then fills the holder's name and number text.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class AdapterNameUpdater implements Runnable {
    final  String phoneNumber;

    final CallLogViewHolder holder;

    final CallLogAdapter adapter;

    AdapterNameUpdater(CallLogAdapter calllogadapter, String s, CallLogViewHolder calllogviewholder) {
        adapter = calllogadapter;
        phoneNumber = s;
        holder = calllogviewholder;
    }

    @Override
    public final void run() {
        String name;
        // Using containsKey rather than a null check means a number with no contact caches null
        // and is not looked up again.
        if (!adapter.nameCache.containsKey(phoneNumber)) {
            name = ContactLookup.getContactName(adapter.fragment.getActivity(), phoneNumber);
            adapter.nameCache.put(phoneNumber, name);
        } else {
            name = (String) adapter.nameCache.get(phoneNumber);
        }
        if (name == null || name.equals("")) {
            holder.nameText.setText(phoneNumber);
            holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
        } else {
            holder.nameText.setText(name);
            holder.numberText.setText(phoneNumber);
        }
    }
}

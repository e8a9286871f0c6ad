package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a legacy row dials its number; in edit mode it checks or unchecks the row instead.
 */
final class LegacyItemClickListener implements View.OnClickListener {
    final ContactInfoCache adapter;
    final String phoneNumber;
    final ContactViewHolder holder;

    LegacyItemClickListener(ContactInfoCache contactinfocache, String s, ContactViewHolder contactviewholder) {
        adapter = contactinfocache;
        phoneNumber = s;
        holder = contactviewholder;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.fragment.editMode) {
            holder.selectCheckBox.toggle();
        } else {
            LegacyCallLogFragment.dialNumber(adapter.fragment, phoneNumber);
        }
    }
}

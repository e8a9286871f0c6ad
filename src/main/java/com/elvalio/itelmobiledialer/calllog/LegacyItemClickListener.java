package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a legacy row dials its number; in edit mode it checks or unchecks the row instead.
 */
final class LegacyItemClickListener implements View.OnClickListener {
    final LegacyCallLogAdapter adapter;
    final String phoneNumber;
    final LegacyCallLogViewHolder holder;

    LegacyItemClickListener(LegacyCallLogAdapter adapter, String phoneNumber, LegacyCallLogViewHolder holder) {
        this.adapter = adapter;
        this.phoneNumber = phoneNumber;
        this.holder = holder;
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

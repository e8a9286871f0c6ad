package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a row dials its number; in edit mode it checks or unchecks the row instead.
 */
final class ItemClickListener implements View.OnClickListener {
    final CallLogAdapter adapter;
    final String phoneNumber;
    final CallLogViewHolder holder;

    ItemClickListener(CallLogAdapter adapter, String phoneNumber, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.phoneNumber = phoneNumber;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.fragment.editMode) {
            holder.selectCheckBox.toggle();
        } else {
            CallLogFragment.dialNumber(adapter.fragment, phoneNumber);
        }
    }
}

package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** A tap anywhere on a people selection row flips its check box. */
final class ContactRowClickListener implements View.OnClickListener {

    final ContactSelectionAdapter adapter;
    final ContactViewHolder holder;

    ContactRowClickListener(ContactSelectionAdapter adapter, ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.selectCheckBox.toggle();
    }
}

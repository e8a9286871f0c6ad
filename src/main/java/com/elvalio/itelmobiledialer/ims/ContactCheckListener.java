package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/** Adds a row's number to the people selection when checked and takes it out when unchecked. */
final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ContactSelectionAdapter adapter;
    final String number;

    ContactCheckListener(ContactSelectionAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        adapter.selectedNumbers.remove(number);
        if (checked)
            adapter.selectedNumbers.add(number);
    }
}

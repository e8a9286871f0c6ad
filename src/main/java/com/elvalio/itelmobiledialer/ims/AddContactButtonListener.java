package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Opens the system screen that adds a group member's number to the contacts. */
final class AddContactButtonListener implements View.OnClickListener {

    final GroupMembersAdapter adapter;
    final String number;

    AddContactButtonListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        ImsGroupMembersFragment.addToContacts(adapter.fragment, number);
    }
}

package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Asks the core to remove a member from the group and drops the row from the dialog. */
final class RemoveMemberButtonListener implements View.OnClickListener {

    final GroupMembersAdapter adapter;
    final String number;

    RemoveMemberButtonListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        ImsGroupMembersFragment fragment = adapter.fragment;
        ImsGroupMembersFragment.sendDialerIntent(fragment, "removegroupmember", fragment.groupId, number);
        fragment.numbers.remove(number);
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}

package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Asks the core for a video call to a group member. */
final class VideoCallButtonListener implements View.OnClickListener {

    final GroupMembersAdapter adapter;
    final String number;

    VideoCallButtonListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        ImsGroupMembersFragment.sendDialerIntent(adapter.fragment, "videocall", number);
    }
}

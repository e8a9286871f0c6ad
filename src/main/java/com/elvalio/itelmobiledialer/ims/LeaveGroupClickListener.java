package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/** Asks the core to take the user out of the group and closes the chat. */
final class LeaveGroupClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    LeaveGroupClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("leavegroup", new String[] { SendMessageActivity.groupId, "" });
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }
}

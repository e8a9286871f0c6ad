/*
 * Handles each broadcast by testing four separate boolean extras in turn, so one intent can carry
 * several events: the group this screen is waiting for now exists, the open group changed, a new
 * message arrived, or presence changed. Each branch updates SendMessageActivity's static chat
 * state or its views. Restarting loader 0 re-reads the message list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Refreshes the chat screen on the core's message broadcasts. */
final class ChatMessageReceiver extends BroadcastReceiver {

    /**
     * Indexed by the presence code from the contact database. Entry 0 is never used, since only
     * codes 1 to 4 pass the check below.
     */
    private static final int[] PRESENCE_ICONS = { 0, android.R.drawable.presence_online,
            android.R.drawable.presence_busy, android.R.drawable.presence_away, android.R.drawable.presence_offline };

    final SendMessageActivity activity;

    ChatMessageReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("groupid");
        // An unset groupId shows the screen is still waiting for its group. Once it is set, later
        // creation broadcasts skip this branch.
        if (intent.getBooleanExtra("groupcreated", false) && SendMessageActivity.isGroup
                && SendMessageActivity.groupId == null) {
            // The group this screen asked for exists now: it can take input.
            SendMessageActivity.groupId = id;
            activity.groupName = intent.getStringExtra("groupname");
            activity.nameView.setText(activity.groupName);
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint(null);
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
        if (intent.getBooleanExtra("groupchanged", false) && id != null && id.equals(SendMessageActivity.groupId)) {
            activity.memberNumbers = activity.contactDatabase.getGroupMembers(id);
            activity.groupName = activity.contactDatabase.getGroupName(id);
            activity.nameView.setText(activity.groupName);
            activity.updateParticipants();
            if (activity.contactDatabase.canAddMembers(id) == 1)
                SendMessageActivity.showMessageSendingLayout(activity);
        }
        if (intent.getBooleanExtra("newmessage", false)) {
            String peer = intent.getStringExtra("number");
            // A group message matches on group id. A message with no group id matches only a
            // one-to-one chat with the same peer number.
            if (id != null ? id.equals(SendMessageActivity.groupId)
                    : !SendMessageActivity.isGroup && peer != null && peer.equals(SendMessageActivity.number))
                activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
        if (intent.getBooleanExtra("changestatus", false)) {
            int presence = activity.contactDatabase.getPresence(SendMessageActivity.number);
            if (presence > 0 && presence < PRESENCE_ICONS.length)
                activity.stateImage.setImageResource(PRESENCE_ICONS[presence]);
            activity.setOnlineStatus(SIPProvider.isRegistered);
        }
    }
}

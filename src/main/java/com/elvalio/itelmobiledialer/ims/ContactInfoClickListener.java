/*
 * Opens the members dialog with the screen's memberNumbers only for a group chat whose id is
 * known. One-to-one chats and groups still being created ignore the tap.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** A group's contact-info bar opens the members dialog. */
final class ContactInfoClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    ContactInfoClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (SendMessageActivity.isGroup && SendMessageActivity.groupId != null)
            SendMessageActivity.showMembersDialog(activity, activity.memberNumbers);
    }
}

package com.elvalio.itelmobiledialer.ims;

/** Asks the core to create the group of the picked numbers under the screen's group name. */
final class CreateGroupDelayedRunnable implements Runnable {

    final SendMessageActivity activity;

    CreateGroupDelayedRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SendMessageActivity.createGroup(activity, activity.memberNumbers, activity.groupName);
    }
}

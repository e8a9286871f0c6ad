/*
 * Selects the newest row of the chat's message list.
 */
package com.elvalio.itelmobiledialer.ims;

/** Shows the newest message, after a send. */
final class ScrollToLastRunnable implements Runnable {

    final SendMessageActivity activity;

    ScrollToLastRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With 120 rows this selects row 119, the newest, since messages load oldest first.
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}

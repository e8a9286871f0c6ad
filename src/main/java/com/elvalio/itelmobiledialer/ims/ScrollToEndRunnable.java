package com.elvalio.itelmobiledialer.ims;

/** A page that brought no older messages: the list stays at the start of the history. */
final class ScrollToEndRunnable implements Runnable {

    final SendMessageActivity activity;

    ScrollToEndRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(0);
    }
}

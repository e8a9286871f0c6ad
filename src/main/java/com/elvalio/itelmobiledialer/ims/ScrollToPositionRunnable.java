package com.elvalio.itelmobiledialer.ims;

/** After a page of older messages arrives, the row that was on top stays on top. */
final class ScrollToPositionRunnable implements Runnable {

    final SendMessageActivity activity;

    ScrollToPositionRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Every earlier page was full, so the rows before the old top are the new page's.
        activity.messageList.setSelection(activity.visibleCount - (activity.currentPage - 1) * 50);
    }
}

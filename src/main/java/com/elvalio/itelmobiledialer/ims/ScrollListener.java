package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Scrolling to the top of a full page loads the next page of 50 older messages. Image loading
 * pauses while the list flings.
 */
final class ScrollListener implements AbsListView.OnScrollListener {

    final SendMessageActivity activity;

    ScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once the user moves the list, later loads keep its place or follow a sent message.
        if (scrollState != SCROLL_STATE_IDLE)
            SendMessageActivity.setInitialLoadDone(activity);
        activity.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && activity.initialLoadDone && !activity.scrollToEnd
                && totalItemCount >= activity.currentPage * 50) {
            activity.currentPage++;
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }
}

/*
 * Pauses the fragment's image loader during a fling and resumes it for any other scroll state,
 * idle or touch scrolling, so pictures load only while the list moves slowly.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/** Holds back picture loading while the members list is flung. */
final class GroupMembersScrollListener implements AbsListView.OnScrollListener {

    final ImsGroupMembersFragment fragment;

    GroupMembersScrollListener(ImsGroupMembersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        fragment.imageLoader.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

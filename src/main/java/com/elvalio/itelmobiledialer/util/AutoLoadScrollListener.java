package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * When a scroll stops with the last row on screen, the list's rows are bound again, so the adapter
 * sees its last row and asks for the next page.
 */
public final class AutoLoadScrollListener implements AbsListView.OnScrollListener {

    final BaseAdapter adapter;
    private boolean lastRowVisible;

    public AutoLoadScrollListener(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastRowVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastRowVisible) {
            adapter.notifyDataSetChanged();
        }
    }
}

package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Makes a row long-clickable without consuming the long click, so the list's context menu (delete)
 * opens for it.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
    final CallLogAdapter adapter;

    ItemLongClickListener(CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}

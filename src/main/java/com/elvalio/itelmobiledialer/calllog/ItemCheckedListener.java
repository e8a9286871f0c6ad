package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the fragment's selectedIds in step with a row's checkbox; the row (the checkbox's
 * grandparent, see calllog_items) holds the call id in its tag.
 */
final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallLogAdapter adapter;

    ItemCheckedListener(CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CallLogViewHolder vh = (CallLogViewHolder) ((View) buttonView.getParent().getParent()).getTag();
        adapter.fragment.selectedIds.remove(Long.valueOf(vh.callId));
        if (isChecked) {
            adapter.fragment.selectedIds.add(Long.valueOf(vh.callId));
        }
    }
}

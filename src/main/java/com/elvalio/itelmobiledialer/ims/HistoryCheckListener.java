package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Keeps a message history row's check box in the page's selection: a group row by its group id,
 * another row by its number, both read from the row's holder (a recycled row's old listener still
 * hears the bind's setChecked, so it must act on the row as now bound).
 */
final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {

    final HistoryCursorAdapter adapter;

    HistoryCheckListener(HistoryCursorAdapter adapter, String groupId) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        View row = button;
        while (!(row.getTag() instanceof HistoryViewHolder))
            row = (View) row.getParent();
        HistoryViewHolder holder = (HistoryViewHolder) row.getTag();
        String key = holder.groupId != null ? holder.groupId : holder.number;
        ArrayList selection = holder.groupId != null ? adapter.host.selectedGroupIds : adapter.host.selectedNumbers;
        selection.remove(key);
        if (checked)
            selection.add(key);
    }
}

package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Keeps a message history row's check box in the page's selection: a group row by its group id,
 * another row by the number its holder shows.
 */
final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {

    final HistoryCursorAdapter adapter;
    final String groupId;

    HistoryCheckListener(HistoryCursorAdapter adapter, String groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        View row = button;
        while (!(row.getTag() instanceof HistoryViewHolder))
            row = (View) row.getParent();
        String key = groupId != null ? groupId : ((HistoryViewHolder) row.getTag()).number;
        ArrayList selection = groupId != null ? adapter.host.selectedContactIds : adapter.host.selectedNumbers;
        selection.remove(key);
        if (checked)
            selection.add(key);
    }
}

/*
 * Climbs from the check box to the view tagged with a HistoryItemHolder, so it acts on the row as
 * it is bound now, not as it was when the listener was set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/** Keeps a group history row's check box in the page's selection of group ids. */
final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ImsHistoryAdapter adapter;

    SelectionChangeListener(ImsHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        View row = button;
        while (!(row.getTag() instanceof HistoryItemHolder))
            row = (View) row.getParent();
        String groupId = ((HistoryItemHolder) row.getTag()).groupId;
        // Removing first and then adding keeps at most one copy of the id, even when the box
        // reports checked twice.
        adapter.historyFragment.selectedIds.remove(groupId);
        if (checked)
            adapter.historyFragment.selectedIds.add(groupId);
    }
}

/*
 * One class serves both history pages, with exactly one fragment field set. A click empties the
 * page's selection, refills it from every row of the adapter's cursor when the box is checked, and
 * redraws the rows so their check boxes follow.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/** Select-all box of a history page's edit mode: checks every loaded row, or none. */
final class SelectAllClickListener implements View.OnClickListener {

    final HistoryFragment historyFragment;
    final ImsHistoryFragment groupFragment;

    SelectAllClickListener(HistoryFragment fragment) {
        historyFragment = fragment;
        groupFragment = null;
    }

    SelectAllClickListener(ImsHistoryFragment fragment) {
        historyFragment = null;
        groupFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // A CompoundButton toggles before its click listener runs, so this is already the new
        // state.
        boolean checked = (historyFragment != null ? historyFragment.selectAllCheckBox : groupFragment.selectAllCheckBox).isChecked();
        Cursor cursor = (historyFragment != null ? historyFragment.historyAdapter : groupFragment.adapter).getCursor();
        if (historyFragment != null) {
            historyFragment.selectedNumbers.clear();
            historyFragment.selectedGroupIds.clear();
        } else {
            groupFragment.selectedIds.clear();
        }
        // Only rows in the loaded cursor are selected. A null or empty cursor leaves the selection
        // empty.
        if (checked && cursor != null && cursor.moveToFirst()) {
            do {
                String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
                // The group page keeps every group id. The message page files a row under its
                // group id when it has one, else under its number, the same key
                // HistoryCheckListener uses.
                if (historyFragment == null)
                    groupFragment.selectedIds.add(groupId);
                else if (groupId != null)
                    historyFragment.selectedGroupIds.add(groupId);
                else
                    historyFragment.selectedNumbers.add(cursor.getString(cursor.getColumnIndex("number")));
            } while (cursor.moveToNext());
        }
        // The redraw rebinds the visible rows, so their boxes show the new selection.
        if (historyFragment != null)
            historyFragment.historyAdapter.notifyDataSetChanged();
        else
            groupFragment.adapter.notifyDataSetChanged();
    }
}

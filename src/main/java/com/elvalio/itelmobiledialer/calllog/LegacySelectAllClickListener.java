package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;

/**
 * Select-all in the legacy list's edit mode: checking it selects every loaded row, unchecking
 * clears the selection.
 */
final class LegacySelectAllClickListener implements View.OnClickListener {
    final LegacyCallLogFragment fragment;

    LegacySelectAllClickListener(LegacyCallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.selectedIds.clear();
        if (fragment.selectAllCheckBox.isChecked()) {
            Cursor c = fragment.adapter.getCursor();
            for (int i = 0; c.moveToPosition(i); i++) {
                fragment.selectedIds.add(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
            }
        }
        fragment.adapter.notifyDataSetChanged();
    }
}

/*
 * One class serves both history pages. Each constructor sets exactly one of the two fragment
 * fields, and afterTextChanged branches on which one it is.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/** Loads the history page again for the text typed in its search field. */
final class SearchTextWatcher implements TextWatcher {

    final HistoryFragment historyFragment;
    final ImsHistoryFragment groupFragment;

    SearchTextWatcher(HistoryFragment fragment) {
        historyFragment = fragment;
        groupFragment = null;
    }

    SearchTextWatcher(ImsHistoryFragment fragment) {
        historyFragment = null;
        groupFragment = fragment;
    }

    /**
     * Only the finished text matters, so the before and during callbacks do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (historyFragment != null) {
            // The query is stored before the restart because the loader reads this field when it
            // loads in the background.
            historyFragment.lastQuery = s.toString();
            historyFragment.getLoaderManager().restartLoader(0, null, historyFragment);
        } else {
            groupFragment.query = s.toString();
            groupFragment.getLoaderManager().restartLoader(0, null, groupFragment);
        }
    }
}

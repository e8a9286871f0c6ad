/*
 * Serves either a HistoryFragment or an ImsHistoryFragment. Each constructor sets one of them and
 * leaves the other null, and onClick uses whichever is set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Opens the people selection with a group-name field; the result comes back to the page. */
final class CreateGroupClickListener implements View.OnClickListener {

    final HistoryFragment historyFragment;
    final ImsHistoryFragment groupFragment;

    CreateGroupClickListener(HistoryFragment fragment) {
        historyFragment = fragment;
        groupFragment = null;
    }

    CreateGroupClickListener(ImsHistoryFragment fragment) {
        historyFragment = null;
        groupFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (historyFragment != null) {
            HistoryFragment.openPeopleSelection(historyFragment);
            return;
        }
        // The intent is started from the fragment rather than its activity, so request 1001
        // returns to the fragment's onActivityResult.
        Intent intent = new Intent(groupFragment.getActivity(), IMSPeopleSelectionActivity.class);
        intent.putExtra("showgroupname", true);
        groupFragment.startActivityForResult(intent, 1001);
    }
}

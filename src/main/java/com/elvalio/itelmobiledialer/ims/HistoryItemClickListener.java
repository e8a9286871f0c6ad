/*
 * A click on a group history row hands the group id and number, fixed when this listener was made,
 * to HistoryRowClickListener.openChat, which starts the chat screen from the group page's
 * fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Opens the chat of a group history row. */
final class HistoryItemClickListener implements View.OnClickListener {

    final ImsHistoryAdapter adapter;
    final String groupId;
    final String number;

    HistoryItemClickListener(ImsHistoryAdapter adapter, long messageId, String groupId, String number) {
        this.adapter = adapter;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        HistoryRowClickListener.openChat(adapter.historyFragment, groupId, number);
    }
}

/*
 * Builds the intent that opens SendMessageActivity for a history row. The static openChat is
 * shared: the group page's click listener calls it too, while this listener's click passes the
 * adapter's host fragment with the group id and number captured when it was made.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elvalio.itelmobiledialer.database.ContactDatabase;

/** Opens the chat of a message history row: the group's with its members, else the number's. */
final class HistoryRowClickListener implements View.OnClickListener {

    final HistoryCursorAdapter adapter;
    final String groupId;
    final String number;

    HistoryRowClickListener(HistoryCursorAdapter adapter, long id, String groupId, String number) {
        this.adapter = adapter;
        this.groupId = groupId;
        this.number = number;
    }

    /**
     * A non-null groupId decides: the group's name and members are read from ContactDatabase and
     * the number is not sent. Only a row with a null groupId opens a chat by number, so a row
     * holding both opens the group chat.
     */
    static void openChat(Fragment fragment, String groupId, String number) {
        Intent intent = new Intent(fragment.getActivity(), SendMessageActivity.class);
        if (groupId != null) {
            ContactDatabase database = ContactDatabase.getInstance(fragment.getActivity());
            intent.putExtra("groupid", groupId);
            intent.putExtra("groupname", database.getGroupName(groupId));
            intent.putExtra("selectednumbers", database.getGroupMembers(groupId));
        } else {
            intent.putExtra("number", number);
        }
        fragment.startActivity(intent);
    }

    @Override
    public final void onClick(View view) {
        openChat(adapter.host, groupId, number);
    }
}

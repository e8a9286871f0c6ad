package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks people to add; the result comes back to SendMessageActivity as request 1001. */
final class AddPeopleClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    AddPeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleOptions();
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        // A one-to-one chat becomes a new group, which needs a name.
        intent.putExtra("showgroupname", !SendMessageActivity.isGroup);
        activity.startActivityForResult(intent, 1001);
    }
}

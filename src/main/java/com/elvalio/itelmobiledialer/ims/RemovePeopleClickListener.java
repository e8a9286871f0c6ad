package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks the members to remove; the result comes back to SendMessageActivity as request 1002. */
final class RemovePeopleClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleOptions();
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        // Only the group's members are offered.
        intent.putExtra("numbers", activity.memberNumbers);
        activity.startActivityForResult(intent, 1002);
    }
}

/*
 * Passes the clicked view itself to SendMessageActivity.togglePad, so togglePad can tell which
 * button's pad to open or close.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Opens or closes this button's pad. */
final class SoundClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    SoundClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.togglePad(activity, view);
    }
}

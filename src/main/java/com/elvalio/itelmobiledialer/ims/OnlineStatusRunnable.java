/*
 * Sets the chosen drawable on the chat screen's title icon. The view is looked up only when this
 * runs, so it has to run on the UI thread once the activity's layout is set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/** Shows the user's own registration state as the title's icon. */
final class OnlineStatusRunnable implements Runnable {

    final SendMessageActivity activity;
    final int imageResource;

    OnlineStatusRunnable(SendMessageActivity activity, int imageResource) {
        this.activity = activity;
        this.imageResource = imageResource;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.title_icon)).setImageResource(imageResource);
    }
}

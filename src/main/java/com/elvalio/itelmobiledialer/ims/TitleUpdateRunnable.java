/*
 * Writes a title fixed at construction into the chat screen's title text. The view is looked up
 * only when this runs, so it has to run on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class TitleUpdateRunnable implements Runnable {

    final SendMessageActivity activity;
    final String title;

    TitleUpdateRunnable(SendMessageActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.title_text)).setText(title);
    }
}

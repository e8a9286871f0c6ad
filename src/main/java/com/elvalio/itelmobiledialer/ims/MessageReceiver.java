package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Loads the message history again when the core reports a new or changed message or group. */
final class MessageReceiver extends BroadcastReceiver {

    final HistoryFragment fragment;

    MessageReceiver(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}

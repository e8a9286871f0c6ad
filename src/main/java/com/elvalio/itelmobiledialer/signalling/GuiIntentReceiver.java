/*
 * Local broadcast receiver that start registers for the dialer GUI action; each intent is queued
 * as GUI_INTENT, so onGuiIntent runs on the core's handler thread.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the screens' broadcasts to the core's thread. */
final class GuiIntentReceiver extends BroadcastReceiver {
    final SIPProvider provider;

    GuiIntentReceiver(SIPProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        provider.post(SIPProvider.GUI_INTENT, intent);
    }
}

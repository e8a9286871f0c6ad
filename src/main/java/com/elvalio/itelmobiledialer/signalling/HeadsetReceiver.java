package com.elvalio.itelmobiledialer.signalling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells the call screen when a wired headset is plugged in or out. */
final class HeadsetReceiver extends BroadcastReceiver {
    final SIPProvider provider;

    HeadsetReceiver(SIPProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        provider.sendToCallScreen("headset", intent.getIntExtra("state", 0) == 1 ? "plugged" : "unplugged");
    }
}

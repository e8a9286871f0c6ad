package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The core's call state for a video screen: "ended" closes it; "connected" (the peer took an
 * outgoing call) moves the outgoing screen into the call frame.
 */
final class VideoCallStateReceiver extends BroadcastReceiver {
    final Activity activity;

    VideoCallStateReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("call_state");
        if ("ended".equals(state)) {
            activity.finish();
        } else if ("connected".equals(state) && activity instanceof OutgoingVideoCallerAcitivity
                && !activity.isFinishing()) {
            ((OutgoingVideoCallerAcitivity) activity).openCallFrame();
        }
    }
}

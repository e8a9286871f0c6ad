/*
 * Registered application-wide by SIPProvider.start as an activity lifecycle callback. Each time a
 * voice call frame, outgoing video or video frame screen reaches onStart while the provider has no
 * call, that screen is finished. The other callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Closes a call screen that starts when its call is already gone: the core's "ended" went out
 * before the screen's receiver was registered (onCreate registers it, onStart follows).
 */
final class CallScreenCloser implements Application.ActivityLifecycleCallbacks {
    final SIPProvider provider;

    CallScreenCloser(SIPProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // inCall reads the volatile callId, so a call ended on the core's thread is seen by this
        // lifecycle callback on the main thread.
        if ((activity instanceof CallFrameGUIActivity || activity instanceof OutgoingVideoCallerAcitivity
                || activity instanceof VideoCallFrameActivity) && !provider.inCall()) {
            // Other activities, and call screens that start while a call exists, are left running.
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

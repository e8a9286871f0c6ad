/*
 * The screen shown while a video call rings. onCreate fills in the number, shows the accept button
 * only for an incoming call and registers a local receiver for the core's state broadcasts, which
 * onDestroy removes. The camera and previewStarted fields are shared with the surface callback and
 * the state receiver, which are both given this activity. Button taps reach the core as
 * "from_call" broadcasts: accept also releases the camera and opens VideoCallFrameActivity, while
 * decline only closes this screen.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CameraPreviewHelper;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * The video call before it is up: the own camera's preview, the peer's number, accept (an incoming
 * call only) and end. The core starts it with "number" and, for an incoming call, "incoming".
 */
public class OutgoingVideoCallerAcitivity extends Activity implements View.OnClickListener {
    /**
     * Static, so the chosen camera id outlives this screen and is seen by every instance.
     */
    static int cameraId;
    Camera camera;
    boolean previewStarted;
    SurfaceHolder surfaceHolder;
    private VideoCallStateReceiver stateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_outgoing_call);
        ((TextView) findViewById(R.id.number)).setText(getIntent().getStringExtra("number"));
        View accept = findViewById(R.id.accept_button);
        // Without the "incoming" extra the default false treats the call as outgoing and hides
        // accept.
        accept.setVisibility(getIntent().getBooleanExtra("incoming", false) ? View.VISIBLE : View.GONE);
        accept.setOnClickListener(this);
        findViewById(R.id.decline_button).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.video_preview)).getHolder().addCallback(new OutgoingVideoSurfaceCallback(this));
        stateReceiver = new VideoCallStateReceiver(this);
        // Registered in onCreate and removed in onDestroy, so state broadcasts arrive for the
        // screen's whole life, not only while it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    static boolean isCameraAvailable(int id) {
        return CameraPreviewHelper.isCameraAvailable(id);
    }

    /** False when the device has no such camera or it cannot be opened. */
    boolean openCamera(int id) {
        // Checking first makes a missing camera give false without going through the exception
        // path.
        if (!isCameraAvailable(id)) {
            return false;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or cannot be
            // connected; the catch logs it and returns false.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e("VideoCallerAcitivity", "open camera " + id, e);
            return false;
        }
        return true;
    }

    /** Sends one call action (see the dialerguiintent contract) to the core. */
    final void sendCallMessage(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    static void handleSurfaceDestroyed(OutgoingVideoCallerAcitivity activity) {
        if (activity.camera != null) {
            // The preview is stopped before release; camera is set to null so a second call does
            // nothing, and previewStarted is reset even when no camera was open.
            if (activity.previewStarted) {
                activity.camera.stopPreview();
            }
            activity.camera.release();
            activity.camera = null;
        }
        activity.previewStarted = false;
    }

    /** The call is up: the frame takes the camera over. */
    final void openCallFrame() {
        // Released before the frame starts, since a Camera still held here would make a later open
        // of the same camera fail.
        handleSurfaceDestroyed(this);
        startActivity(new Intent(this, VideoCallFrameActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the accept and decline buttons have this listener, so every other click is decline
        // and sends reject.
        if (v.getId() == R.id.accept_button) {
            sendCallMessage("from_call", "accept");
            openCallFrame();
        } else {
            sendCallMessage("from_call", "reject");
            finish();
        }
    }
}

/*
 * Checks the video call screens under Robolectric by the broadcasts they send and the state they
 * leave behind. setUp records every extra of each local "dialerguiintent" broadcast as "key=value"
 * in sent. Each test idles the main looper before comparing sent, because local broadcasts are
 * delivered by a queued message. surface calls the SurfaceView's callback by hand. One test
 * follows an incoming call through the preview, accept, a camera switch, a DTMF key and hang-up;
 * the other has no camera and expects a reject, a toast and the screen closing.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.itelmobiledialer.customview.CameraPreviewHelper;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) {
                // Each extra becomes its own entry, so a broadcast with two extras adds two
                // strings; an extra that is not a String is recorded as key=null.
                for (String key : intent.getExtras().keySet()) sent.add(key + "=" + intent.getStringExtra(key));
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    /** Tells the surface's callback that the surface was created or destroyed. */
    private static void surface(View view, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
        // Only the first registered callback is notified; if the activity added more than one, the
        // others are never called.
        SurfaceHolder.Callback callback = holder.getCallbacks().iterator().next();
        if (created) callback.surfaceCreated(holder); else callback.surfaceDestroyed(holder);
    }

    private OutgoingVideoCallerAcitivity start(boolean incoming) {
        Intent intent = new Intent(context, OutgoingVideoCallerAcitivity.class).putExtra("number", "200").putExtra("incoming", incoming);
        return Robolectric.buildActivity(OutgoingVideoCallerAcitivity.class, intent).setup().get();
    }

    @Test
    public void previewAcceptSwitchCameraDtmfPadAndEnd() {
        // Two cameras, ids 0 and 1, give the call screen one to switch to; it is expected to open
        // 1 first and 0 after the switch.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        OutgoingVideoCallerAcitivity caller = start(true);
        surface(caller.findViewById(R.id.video_preview), true);
        assertTrue(caller.previewStarted);
        Camera preview = caller.camera;
        caller.findViewById(R.id.accept_button).performClick();
        // Accepting must release the preview camera before the call screen opens its own, and must
        // finish the preview activity.
        assertTrue(shadowOf(preview).isReleased());
        assertTrue(caller.isFinishing());

        // The call screen is built from the intent that the accept click started, so it gets the
        // extras the preview activity put in it.
        Intent next = shadowOf(caller).getNextStartedActivity();
        VideoCallFrameActivity frame = Robolectric.buildActivity(VideoCallFrameActivity.class, next).setup().get();
        surface(frame.findViewById(R.id.encoding_surface), true);
        assertNotNull(frame.encoder);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        frame.findViewById(R.id.cameraSwitchButton).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(CameraPreviewHelper.isCameraOpen());

        View pad = frame.findViewById(R.id.dtmf_pad);
        frame.findViewById(R.id.keypad_button).performClick();
        assertEquals(View.VISIBLE, pad.getVisibility());
        ((ViewGroup) pad).getChildAt(4).performClick();
        frame.findViewById(R.id.keypad_button).performClick();
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(R.drawable.ic_callframe_dtmfpad_close, shadowOf(frame.dtmfButton.getDrawable()).getCreatedFromResId());

        frame.findViewById(R.id.endcall_button).performClick();
        assertTrue(frame.isFinishing());
        // Hanging up finishes the screen, but the camera is only expected to close once the
        // surface is destroyed.
        surface(frame.findViewById(R.id.encoding_surface), false);
        assertFalse(CameraPreviewHelper.isCameraOpen());
        shadowOf(Looper.getMainLooper()).idle();
        // The entries are in sending order: accept from the preview, then the DTMF key, then
        // reject from the hang-up.
        assertEquals(List.of("from_call=accept", "send_dtmf=5", "from_call=reject"), sent);
    }

    @Test
    public void cameraFailureRejectsTheCallAndClosesTheScreen() {
        // With no camera info registered, opening the preview camera must fail, and the activity
        // is expected to turn that failure into a reject.
        ShadowCamera.clearCameraInfo();
        OutgoingVideoCallerAcitivity caller = start(false);
        // An outgoing call (incoming false) hides the accept button.
        assertEquals(View.GONE, caller.findViewById(R.id.accept_button).getVisibility());
        surface(caller.findViewById(R.id.video_preview), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("from_call=reject"), sent);
        assertTrue(caller.isFinishing());
        assertEquals(context.getString(R.string.failed_camera_open), ShadowToast.getTextOfLatestToast());
    }
}

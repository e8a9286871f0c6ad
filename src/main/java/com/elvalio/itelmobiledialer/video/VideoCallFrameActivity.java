/*
 * Runs the video call screen once the call is up. onCreate lays out the frame, attaches an
 * EncodingSurfaceCallback to the encoding surface and wires the camera-switch, keypad and end-call
 * buttons. It also registers a VideoCallStateReceiver for local broadcasts from the dialer, and
 * onDestroy unregisters it. Everything this screen tells the dialer goes through sendCallMessage
 * as a local broadcast carrying one string extra. createEncoder builds an H.264 encoder at the
 * preview size, and switchCamera hands that same encoder and surface holder to the reopened
 * camera. A camera or encoder failure goes to handleEncodingError, which rejects the call and
 * closes the screen.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.customview.CameraPreviewHelper;
import com.elvalio.itelmobiledialer.customview.DtmfPadListener;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.io.IOException;

/**
 * The video call once it is up: the own camera's preview on the encoding surface, encoded by the
 * platform's H.264 encoder; camera switch, DTMF pad and end call.
 */
public class VideoCallFrameActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance of the activity; each onCreate overwrites
     * it with the newly inflated surface.
     */
    static SurfaceView encodingSurfaceView;
    /**
     * Static and starting at 0, so the chosen camera carries over to the next instance;
     * switchCamera flips it between 0 and 1.
     */
    static int cameraId;
    CameraPreviewHelper cameraPreviewHelper;
    MediaCodec encoder;
    /**
     * The encoder format and the camera preview size both use 320 by 240, so camera frames match
     * the encoder's input dimensions.
     */
    int previewWidth = 320;
    int previewHeight = 240;
    ImageView dtmfButton;
    View keypadButton;
    private View dtmfPad;
    private final DtmfPadListener dtmfPadListener = new VideoCallFrameDtmfListener(this);
    private VideoCallStateReceiver stateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_call_frame);
        encodingSurfaceView = (SurfaceView) findViewById(R.id.encoding_surface);
        encodingSurfaceView.getHolder().addCallback(new EncodingSurfaceCallback(this));
        dtmfButton = (ImageView) findViewById(R.id.dtmf_button);
        keypadButton = findViewById(R.id.keypad_button);
        dtmfPad = findViewById(R.id.dtmf_pad);
        keypadButton.setOnClickListener(this);
        findViewById(R.id.cameraSwitchButton).setOnClickListener(this);
        findViewById(R.id.endcall_button).setOnClickListener(this);
        stateReceiver = new VideoCallStateReceiver(this);
        // Registered with the process-wide LocalBroadcastManager, which would otherwise keep the
        // receiver and this activity alive; onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    /** A started H.264 encoder for the preview's frames, or null when the device has none. */
    MediaCodec createEncoder() {
        try {
            // Throws when the device has no encoder for the type; the catch below turns that into
            // a null result.
            MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", previewWidth, previewHeight);
            // At 256000 bit/s and 15 frames/s, an average frame gets about 256000 / 15 ≈ 17067
            // bits, with a key frame every second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 256000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            // YUV 4:2:0 semi-planar input takes 1.5 bytes per pixel, so one 320x240 frame is 320 *
            // 240 * 1.5 = 115200 bytes.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // No output surface and no crypto are given, so the encoder works through buffers; the
            // flag makes it an encoder rather than a decoder.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            return codec;
        } catch (Exception e) {
            // Any failure in creating, configuring or starting the codec is logged here, and the
            // caller gets null instead of an exception.
            Log.e("VideoCallFrameActivity", "createEncoder", e);
            return null;
        }
    }

    /** The camera or the encoder failed: the call ends and the screen closes. */
    static void handleEncodingError(VideoCallFrameActivity activity, String message) {
        Log.e("VideoCallFrameActivity", "Encoding error " + message);
        // The reject message goes out before finish so the dialer ends the call even though this
        // screen closes.
        activity.sendCallMessage("from_call", "reject");
        activity.finish();
    }

    final void sendCallMessage(String key, String value) {
        // The action differs from the one the receiver listens on, so these messages never come
        // back to this screen's own receiver.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Moves the preview and the encoder's input to the other camera. */
    final void switchCamera() {
        // The current camera is released first so it is free before the other one is opened.
        cameraPreviewHelper.release();
        // An id of 1 becomes 0, and any other id, including 0, becomes 1.
        cameraId = cameraId == 1 ? 0 : 1;
        // Because of the short-circuit, the preview size is only set after the camera opened;
        // either step failing falls through to the error path.
        if (cameraPreviewHelper.openCamera(cameraId)
                && cameraPreviewHelper.setPreviewSize(previewWidth, previewHeight)) {
            try {
                // The encoder is reused rather than rebuilt, so its state continues across the
                // switch.
                cameraPreviewHelper.setEncoder(encoder);
                cameraPreviewHelper.setPreviewDisplay(encodingSurfaceView.getHolder());
                cameraPreviewHelper.startPreview();
                return;
            } catch (IOException e) {
                Log.e("VideoCallFrameActivity", "switchCamera", e);
            }
        }
        // Reached when opening the camera fails, when setting the preview size fails, or after an
        // IOException; the message names the new camera id.
        handleEncodingError(this, "camera " + cameraId);
    }

    /** A DTMF pad key (android:onClick): its label is the tone sent. */
    public void onDtmfKey(View v) {
        // The view must be a Button; for example, a key labelled "5" sends "5" under send_dtmf.
        sendCallMessage("send_dtmf", ((Button) v).getText().toString());
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below are ignored.
        switch (v.getId()) {
            case R.id.cameraSwitchButton:
                switchCamera();
                break;
            case R.id.keypad_button:
                // Only the opening branch changes the icon and the keypad button's background; the
                // closing branch changes neither and calls onDtmfPadClosed instead.
                if (dtmfPad.getVisibility() == View.VISIBLE) {
                    dtmfPad.setVisibility(View.GONE);
                    dtmfPadListener.onDtmfPadClosed();
                } else {
                    dtmfPad.setVisibility(View.VISIBLE);
                    dtmfButton.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
                    // Resource id 0 removes the background.
                    keypadButton.setBackgroundResource(0);
                }
                break;
            case R.id.endcall_button:
                // Sends the same reject as handleEncodingError, but without logging an error.
                sendCallMessage("from_call", "reject");
                finish();
                break;
        }
    }
}

/*
 * Ties the encoding preview surface of VideoCallFrameActivity to camera and encoder setup and
 * teardown. When the surface is created, it opens a camera through CameraPreviewHelper if needed,
 * builds an encoder, attaches it and starts the preview into the surface. A failure at any setup
 * step finishes the activity. When the surface is destroyed, it releases the helper and then stops
 * and releases the encoder. All state lives on the activity: the instance fields
 * cameraPreviewHelper and encoder, and the static cameraId and encodingSurfaceView.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraPreviewHelper;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback
{
    final VideoCallFrameActivity activity;

    EncodingSurfaceCallback(VideoCallFrameActivity videocallframeactivity)
    {
        activity = videocallframeactivity;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
    {
        Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
        // setZOrderOnTop(true) is applied again on every size or format change, so this surface
        // stays drawn above the activity window.
        VideoCallFrameActivity.encodingSurfaceView.setZOrderOnTop(true);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        Log.i("encodingCallback", "surfaceCreated");
        // An existing helper is kept only if the camera is still open; otherwise a new helper
        // replaces the field and the camera is chosen and opened again.
        if(activity.cameraPreviewHelper == null || !CameraPreviewHelper.isCameraOpen())
        {
            activity.cameraPreviewHelper = new CameraPreviewHelper(activity.getApplicationContext());
            // Use camera 1 if present; otherwise use camera 0 and hide the switch button
            if(CameraPreviewHelper.isCameraAvailable(1))
                VideoCallFrameActivity.cameraId = 1;
            else
            {
                VideoCallFrameActivity.cameraId = 0;
                // Setting GONE on both the button and its parent removes them from layout, so no
                // empty space is left.
                activity.findViewById(R.id.cameraSwitchButton).setVisibility(View.GONE);
                ((View)activity.findViewById(R.id.cameraSwitchButton).getParent()).setVisibility(View.GONE);
            }
            // If opening the camera or setting the preview size fails, the activity is finished
            // and the method returns before any encoder is created.
            if(!activity.cameraPreviewHelper.openCamera(VideoCallFrameActivity.cameraId))
            {
                Log.e("Camera", "Failed to open camera");
                activity.finish();
                return;
            }
            if(!activity.cameraPreviewHelper.setPreviewSize(activity.previewWidth, activity.previewHeight))
            {
                Log.e("Camera", "Failed to access camera");
                activity.finish();
                return;
            }
        }
        // The encoder is built on every surface creation, including when an already open camera
        // was reused.
        activity.encoder = activity.createEncoder();
        if(activity.encoder == null)
        {
            Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
            Toast.makeText(activity.getApplicationContext(), R.string.could_not_load_encoder, Toast.LENGTH_LONG).show();
            activity.finish();
        } else
        {
            Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");
            // The early return on success skips the finish below, so finish is reached only if one
            // of these three calls throws.
            try
            {
                activity.cameraPreviewHelper.setEncoder(activity.encoder);
                activity.cameraPreviewHelper.setPreviewDisplay(surfaceholder);
                activity.cameraPreviewHelper.startPreview();
                return;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            activity.finish();
            return;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
        // On success the return skips handleEncodingError, which runs only after an exception
        // here. If the helper throws, the encoder is not stopped.
        try
        {
            if(activity.cameraPreviewHelper != null)
                activity.cameraPreviewHelper.release();
            if(activity.encoder != null)
            {
                activity.encoder.stop();
                activity.encoder.release();
            }
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        VideoCallFrameActivity.handleEncodingError(activity, "");
    }
}

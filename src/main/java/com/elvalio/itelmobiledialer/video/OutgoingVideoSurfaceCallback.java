/*
 * Connects the outgoing video caller screen's preview surface to its camera. On creation it stores
 * the holder, picks camera 1 or 0, opens it and starts the preview. If the camera will not open,
 * it shows a toast, sends a reject call message and finishes the activity. surfaceChanged does
 * nothing, and destruction is handed to a static handler on the activity.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class OutgoingVideoSurfaceCallback implements SurfaceHolder.Callback
{
    final OutgoingVideoCallerAcitivity activity;

    OutgoingVideoSurfaceCallback(OutgoingVideoCallerAcitivity outgoingvideocalleracitivity)
    {
        activity = outgoingvideocalleracitivity;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
    {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        Log.d("VideoCallerAcitivity", "initialCameraPreview surface created");
        // The holder is stored before the camera is opened, so it is set even when opening fails.
        activity.surfaceHolder = surfaceholder;
        // Prefer camera 1 when the device has it, otherwise fall back to camera 0
        if(OutgoingVideoCallerAcitivity.isCameraAvailable(1))
            OutgoingVideoCallerAcitivity.cameraId = 1;
        else
            OutgoingVideoCallerAcitivity.cameraId = 0;
        // On failure the call is rejected with the "from_call"/"reject" message before the
        // activity closes.
        if(!activity.openCamera(OutgoingVideoCallerAcitivity.cameraId))
        {
            Log.e("cameraLog", "Could not open Camera!!");
            Toast.makeText(activity, R.string.failed_camera_open, Toast.LENGTH_SHORT).show();
            activity.sendCallMessage("from_call", "reject");
            activity.finish();
            return;
        } else
        {
            try
            {
                activity.camera.setPreviewDisplay(surfaceholder);
                activity.camera.startPreview();
                // previewStarted becomes true only after both calls succeed. An exception only
                // logs, so the activity stays open with the flag unchanged.
                activity.previewStarted = true;
                return;
            }
            catch(Exception exception)
            {
                Log.e("cameraLog", "error while setting null in setPreviewDisplay of camera");
                exception.printStackTrace();
            }
            return;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        OutgoingVideoCallerAcitivity.handleSurfaceDestroyed(activity);
    }
}

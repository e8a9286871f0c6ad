package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of a video call: opens it, sizes its preview, shows the preview on a surface and feeds
 * its frames to an encoder. One camera is open at a time, so its state is static.
 */
public final class CameraPreviewHelper {
    private static Camera camera;

    /** The camera needs no context; the caller's is accepted for its signature. */
    public CameraPreviewHelper(Context context) {
    }

    public static boolean isCameraAvailable(int cameraId) {
        return cameraId < Camera.getNumberOfCameras();
    }

    public static boolean isCameraOpen() {
        return camera != null;
    }

    /** False when the device has no such camera or it cannot be opened (e.g. in use). */
    public boolean openCamera(int cameraId) {
        if (!isCameraAvailable(cameraId)) {
            return false;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e("CameraPreviewHelper", "open camera " + cameraId, e);
            return false;
        }
        return true;
    }

    /** False when the camera offers no preview of that size. */
    public boolean setPreviewSize(int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) {
                parameters.setPreviewSize(width, height);
                camera.setParameters(parameters);
                return true;
            }
        }
        return false;
    }

    public void setEncoder(MediaCodec encoder) {
        camera.setPreviewCallback(new PreviewFrameEncoder(encoder));
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}

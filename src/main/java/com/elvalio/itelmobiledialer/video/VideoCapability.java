package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.os.Build;

/** Video calls need a camera and the platform's encoder (MediaCodec, API 16). */
public final class VideoCapability {

    private VideoCapability() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Camera.getNumberOfCameras() > 0;
    }
}

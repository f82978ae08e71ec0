package com.tencent.qmethod.pandoraex.monitor;

import android.hardware.Camera;

/**
 * Camera opens go through here so that they pass one place; it hands on to the Android call.
 */
public class CameraMonitor {

    @SuppressWarnings("deprecation")
    public static Camera open() {
        return Camera.open();
    }
}

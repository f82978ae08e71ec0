package com.zaltatro.common.service.util;

import com.zaltatro.common.identity.DeviceIdManager;

/** Service calls that the main screen makes after a sign-in sync. */
public class CommonServiceUtil {

    /** Reads the device id anew; DeviceIdManager tells its listeners when it changed. */
    public static void refreshDeviceInfo() {
        DeviceIdManager.getInstance().getDeviceId();
    }
}

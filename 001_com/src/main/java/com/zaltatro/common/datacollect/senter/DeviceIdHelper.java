package com.zaltatro.common.datacollect.senter;

import com.zaltatro.common.settings.CommonSettingPrefs;

/**
 * The device id and machine id that the statistics server assigned to this install, as the app
 * keeps them in its settings (0 until they are assigned).
 */
public class DeviceIdHelper {

    private static volatile DeviceIdHelper instance;

    public static DeviceIdHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceIdHelper.class) {
                if (instance == null) {
                    instance = new DeviceIdHelper();
                }
            }
        }
        return instance;
    }

    public long getDeviceId() {
        return CommonSettingPrefs.getInstance().getCacheDeviceId();
    }

    public long getMachineId() {
        return CommonSettingPrefs.getInstance().getCacheMachineId();
    }
}

package com.zaltatro.common.identity;

import android.text.TextUtils;

import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device id as DisplayUtils resolves it (empty until privacy is agreed, then the telephony,
 * stored or fallback id). Each read that gives another non-empty id than the last one tells the
 * listeners.
 */
public class DeviceIdManager {

    private static final DeviceIdManager INSTANCE = new DeviceIdManager();

    private final List<DeviceIdListener> listeners = new CopyOnWriteArrayList<>();
    private String lastDeviceId;

    public static DeviceIdManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DeviceIdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public String getDeviceId() {
        String deviceId = DisplayUtils.getDeviceId();
        boolean changed;
        synchronized (this) {
            changed = !TextUtils.isEmpty(deviceId) && !deviceId.equals(lastDeviceId);
            if (changed) {
                lastDeviceId = deviceId;
            }
        }
        if (changed) {
            for (DeviceIdListener listener : listeners) {
                listener.onDeviceIdChanged(deviceId);
            }
        }
        return deviceId;
    }
}

package com.zaltatro.common.identity;

/**
 * Told by DeviceIdManager when the device id it reads differs from the one read before.
 */
public interface DeviceIdListener {

    void onDeviceIdChanged(String identifier);
}

package com.zaltatro.common.module.dlna;

/**
 * Whether a discovered device is still announced: its SSDP cache lifetime, renewed by each alive
 * packet.
 */
public interface DlnaDeviceStatus {

    boolean isExpired();

    /** Seconds left before the device expires, never negative. */
    int getTimeToLive();

    /** Renews the device from an announcement's CACHE-CONTROL header. */
    void updateFromHeaders(String cacheHeader);

    boolean isDeviceCanAccess();
}

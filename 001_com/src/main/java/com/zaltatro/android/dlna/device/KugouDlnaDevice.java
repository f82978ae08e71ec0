package com.zaltatro.android.dlna.device;

/**
 * Base of the devices that offer the app's own UPnP services.
 */
public abstract class KugouDlnaDevice {
}

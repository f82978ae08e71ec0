package com.zaltatro.common.module.dlna;

/**
 * What a UPnP device's description tells of it.
 */
public interface DlnaDeviceInfo {

    String getFriendlyName();

    String getManufacturer();

    String getModelName();

    /** The device's unique name ("uuid:..."), the key the player connects by. */
    String getUdn();
}

package com.zaltatro.common.module.dlna;

/**
 * A device found on the network, built from the description at its location.
 */
public interface IDLNADevice extends DlnaDeviceInfo, DlnaDeviceStatus {

    String getLocation();
}

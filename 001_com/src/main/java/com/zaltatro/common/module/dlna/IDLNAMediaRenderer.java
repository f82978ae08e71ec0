package com.zaltatro.common.module.dlna;

/**
 * A device that plays what it is sent, as the player drives it.
 */
public interface IDLNAMediaRenderer {

    String getUuid();

    String getFriendlyName();

    IDLNADevice getDevice();
}

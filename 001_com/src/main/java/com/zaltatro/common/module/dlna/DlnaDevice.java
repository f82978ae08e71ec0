package com.zaltatro.common.module.dlna;

/**
 * A device the player can send music to, as the device picker lists it: a renderer found by an
 * SSDP search (type 1) or a Wi-Fi network of a box that still has to be configured (type 2).
 * Renderers are told apart by their UDN, networks by their name.
 */
public abstract class DlnaDevice {

    public abstract String getName();

    public abstract String getId();

    public abstract String getUdn();

    public abstract int getType();
}

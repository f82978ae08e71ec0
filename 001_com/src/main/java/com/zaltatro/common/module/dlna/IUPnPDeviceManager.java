package com.zaltatro.common.module.dlna;

/**
 * Finds media renderers: it searches on request and, while started, hears the devices' own
 * announcements.
 */
public interface IUPnPDeviceManager {

    interface DeviceListener {
        /** Returning true ends the search. */
        boolean onDeviceFound(IDLNADevice device);
    }

    void start();

    void stop();

    /** The listener gets every announcement heard while started. */
    void setPacketListener(IDeviceSearcher.SearchListener listener);

    /** Blocks until the search ends; with notifyInRealtime, devices are handed on as they answer. */
    void search(DeviceListener listener, boolean notifyInRealtime);

    IDeviceSearcher getSearcher();
}

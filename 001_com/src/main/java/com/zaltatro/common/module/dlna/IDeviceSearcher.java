package com.zaltatro.common.module.dlna;

import com.zaltatro.android.dlna.i.SsdpDevice;

/**
 * Searches the network for devices of one type with SSDP.
 */
public interface IDeviceSearcher {

    interface SearchListener {
        /** Returning true ends a search that does not notify in real time. */
        boolean onDeviceFound(SsdpDevice device);
    }

    void search(String deviceType, SearchListener listener, boolean notifyInRealtime, int maxWaitTimeoutMsec);
}

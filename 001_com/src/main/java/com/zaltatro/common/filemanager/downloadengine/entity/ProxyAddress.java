package com.zaltatro.common.filemanager.downloadengine.entity;

import android.text.TextUtils;

/**
 * A proxy's host and port, as the download engine's default proxy takes them.
 */
public class ProxyAddress {
    private final String host;
    private final int port;

    public ProxyAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** True when there is no host or no valid port to connect through. */
    public boolean isEmpty() {
        return TextUtils.isEmpty(host) || port <= 0;
    }
}

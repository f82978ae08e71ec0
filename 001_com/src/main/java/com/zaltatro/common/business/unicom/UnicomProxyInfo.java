package com.zaltatro.common.business.unicom;

import org.apache.http.HttpHost;

/**
 * The unicom proxy as the download engine takes it: whether it is ready, its address, the
 * number token it is opened with and the moon type. Address, token and type are only read when
 * the proxy is ready.
 */
public class UnicomProxyInfo {
    private final boolean proxyReady;
    private final HttpHost proxyAddress;
    private final String numberToken;
    private final int moonType;

    public UnicomProxyInfo(boolean proxyReady, HttpHost proxyAddress, String numberToken, int moonType) {
        this.proxyReady = proxyReady;
        this.proxyAddress = proxyAddress;
        this.numberToken = numberToken;
        this.moonType = moonType;
    }

    public boolean isProxyReady() {
        return proxyReady;
    }

    public HttpHost getProxyAddress() {
        return proxyAddress;
    }

    public String getNumberToken() {
        return numberToken;
    }

    public int getMoonType() {
        return moonType;
    }
}

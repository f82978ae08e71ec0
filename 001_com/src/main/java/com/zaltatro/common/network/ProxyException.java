package com.zaltatro.common.network;

import java.io.IOException;

/**
 * A request that failed in the network proxy: the kind of failure (errorCode; with 7 the code
 * the server answered is in extraCode), a detail text and the data the proxy answered with.
 */
public class ProxyException extends IOException {

    private final int errorCode;
    private final int extraCode;
    private final String errorDetail;
    private final byte[] data;

    public ProxyException(int errorCode, int extraCode, String errorDetail, byte[] data) {
        super(errorDetail);
        this.errorCode = errorCode;
        this.extraCode = extraCode;
        this.errorDetail = errorDetail;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getExtraCode() {
        return extraCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public byte[] getData() {
        return data;
    }
}

package com.zaltatro.common.business.unicom.config;

/** No phone number is stored for the proxy, so no proxy token can be built. */
public class NumberEmptyException extends RuntimeException {
    public NumberEmptyException(String message) {
        super(message);
    }
}

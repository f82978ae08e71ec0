package com.zaltatro.android.app.uiloader.core.assist;

/**
 * Why loading an image failed: the kind of failure and the exception behind it, if any.
 */
public class FailReason {

    public enum FailType {
        IO_ERROR,
        DECODING_ERROR,
        NETWORK_DENIED,
        OUT_OF_MEMORY,
        UNKNOWN
    }

    public FailReason(FailType type, Throwable cause) {
    }
}

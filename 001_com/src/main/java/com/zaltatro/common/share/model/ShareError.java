package com.zaltatro.common.share.model;

/** What ShareCallback.onResult hears: the share's result code and its message. */
public class ShareError {

    private final int code;
    private final String message;

    public ShareError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

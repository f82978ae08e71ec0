package com.zaltatro.common.share.model;

/** What ShareCallback.onFailure hears: the message to show. */
public class ShareSuccess {

    private final String message;

    public ShareSuccess(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

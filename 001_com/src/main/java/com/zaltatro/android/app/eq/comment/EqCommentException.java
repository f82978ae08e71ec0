/*
 * Unchecked exception with a message and an optional numeric code; the message-only constructor
 * leaves code at 0.
 */
package com.zaltatro.android.app.eq.comment;

public class EqCommentException extends RuntimeException {

    public int code;

    public EqCommentException(String detailMessage) {

        super(detailMessage);
    }

    public EqCommentException(int code, String detailMessage) {
        super(detailMessage);

        this.code = code;
    }
}

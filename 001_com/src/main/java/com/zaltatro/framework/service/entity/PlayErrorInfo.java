package com.zaltatro.framework.service.entity;

/**
 * Why a song failed to play: the code that is reported and the message shown to the user, with
 * the kind of failure.
 */
public class PlayErrorInfo {

    /** No more specific code than the message. */
    public static final int ERROR_CODE_DEFAULT = 0;
    public static final int ERROR_UNKNOWN = -1;
    /** The local file to play is gone (the player's "what" 1). */
    public static final int ERROR_LOCAL_MISSING = 1;

    /** The song's source could not be fetched. */
    public static final int TYPE_GET_FAILED = 1;

    private int errorCode = ERROR_CODE_DEFAULT;
    private int errorType;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "PlayErrorInfo{errorCode=" + errorCode + ", errorType=" + errorType + ", message=" + message + "}";
    }
}

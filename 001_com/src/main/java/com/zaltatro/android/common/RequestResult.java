package com.zaltatro.android.common;

/**
 * The outcome of a request as its callback sees it: code 0 when the server answered, with the
 * server's own status in value.
 */
public class RequestResult {
    public int code;
    public int value;
}

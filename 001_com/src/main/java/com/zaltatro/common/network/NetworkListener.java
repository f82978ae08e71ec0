package com.zaltatro.common.network;

/**
 * Follows one request of a BaseRequestClient through its stages, in the order they are called:
 * the request starts, the connection is made, the response's status code arrives, its body
 * starts to be read, and the request ends (also after a failure).
 */
public interface NetworkListener {

    void onRequestStart();

    void onConnectSuccess();

    void onResponseCode(int statusCode);

    void onReadStart();

    void onRequestEnd();
}

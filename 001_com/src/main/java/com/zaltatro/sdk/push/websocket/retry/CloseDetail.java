package com.zaltatro.sdk.push.websocket.retry;

import org.java_websocket.client.WebSocketClient;

/**
 * How a socket closed, handed from the socket thread to the connect handler with its client.
 */
public class CloseDetail {

    public final int code;
    public final String reason;
    public final boolean remote;
    public final long latency;
    public final Exception e;
    public final WebSocketClient client;

    public CloseDetail(int code, String reason, boolean remote, long latency, Exception e, WebSocketClient client) {
        this.code = code;
        this.reason = reason;
        this.remote = remote;
        this.latency = latency;
        this.e = e;
        this.client = client;
    }
}

package com.zaltatro.sdk.push.websocket.retry;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

/**
 * The server's connect reply, handed from the socket thread to the connect handler with its client.
 */
public class ConnectedDetail {

    public final JSONObject json;
    public final long latency;
    public final WebSocketClient client;

    public ConnectedDetail(JSONObject json, long latency, WebSocketClient client) {
        this.json = json;
        this.latency = latency;
        this.client = client;
    }
}

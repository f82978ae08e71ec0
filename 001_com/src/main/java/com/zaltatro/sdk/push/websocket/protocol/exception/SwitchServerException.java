package com.zaltatro.sdk.push.websocket.protocol.exception;

import java.util.List;

/**
 * Close cause when the server asks the client to move on to the servers it lists.
 */
public class SwitchServerException extends Exception {

    private final List<String> servers;

    public SwitchServerException(String message, List<String> servers) {
        super(message);
        this.servers = servers;
    }

    public List<String> getServers() {
        return servers;
    }
}

package com.zaltatro.sdk.push.websocket.retry;

import java.util.List;

/**
 * The quick retry failed with a QuicklyRetryMode.QuickFailCode, and the servers to try next, if any.
 */
public class QuicklyFailedState implements IConnectState {

    private final int code;
    private final List<String> prefServers;

    public QuicklyFailedState(int code) {
        this(code, null);
    }

    public QuicklyFailedState(int code, List<String> prefServers) {
        this.code = code;
        this.prefServers = prefServers;
    }

    @Override
    public int getState() {
        return 5;
    }

    public int getCode() {
        return code;
    }

    public List<String> getPrefServers() {
        return prefServers;
    }
}

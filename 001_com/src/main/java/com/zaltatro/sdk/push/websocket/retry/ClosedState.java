package com.zaltatro.sdk.push.websocket.retry;

/**
 * The connection is closed, with the close code, reason and whether the server closed it.
 */
public class ClosedState implements IConnectState {

    private int code;
    private String reason;
    private boolean remote;

    public ClosedState() {
    }

    public ClosedState(int code, String reason, boolean remote) {
        this.code = code;
        this.reason = reason;
        this.remote = remote;
    }

    @Override
    public int getState() {
        return 1;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public boolean isRemote() {
        return remote;
    }
}

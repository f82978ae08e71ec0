package com.zaltatro.sdk.push.websocket.retry;

/**
 * The connection failed with a code, and whether a retry may follow.
 */
public class FailedState implements IConnectState {

    private final int code;
    private final boolean enableRetry;

    public FailedState(int code, boolean enableRetry) {
        this.code = code;
        this.enableRetry = enableRetry;
    }

    @Override
    public int getState() {
        return 6;
    }

    public int getCode() {
        return code;
    }

    public boolean isEnableRetry() {
        return enableRetry;
    }
}

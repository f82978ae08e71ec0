package com.zaltatro.sdk.push.websocket.retry;

/**
 * Waiting before the next connect; connect tells whether a connect follows, code why it waits.
 */
public class WaittingState implements IConnectState {

    private final int code;
    private final boolean connect;

    public WaittingState(int code, boolean connect) {
        this.code = code;
        this.connect = connect;
    }

    @Override
    public int getState() {
        return 3;
    }

    public int getCode() {
        return code;
    }

    public boolean isConnect() {
        return connect;
    }
}

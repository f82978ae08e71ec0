package com.zaltatro.sdk.push.websocket.retry;

/**
 * The connection is being set up.
 */
public class InitState implements IConnectState {

    @Override
    public int getState() {
        return 2;
    }
}

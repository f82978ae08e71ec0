package com.zaltatro.sdk.push.websocket.retry;

/**
 * A request to close the connection: the close code, its cause and the state to enter.
 */
public class CloseAction {

    public final int code;
    public final Exception error;
    public final IConnectState state;

    public CloseAction(int code, Exception error, IConnectState state) {
        this.code = code;
        this.error = error;
        this.state = state;
    }
}

package com.zaltatro.sdk.push.websocket.retry;

import com.zaltatro.sdk.push.websocket.protocol.ConnectedCMDParams;

/**
 * Connected, with the parameters of the server's connect reply.
 */
public class ConnectedState implements IConnectState {

    public final ConnectedCMDParams params;

    public ConnectedState(ConnectedCMDParams params) {
        this.params = params;
    }

    @Override
    public int getState() {
        return 4;
    }
}

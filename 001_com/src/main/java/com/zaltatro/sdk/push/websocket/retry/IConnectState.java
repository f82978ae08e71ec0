package com.zaltatro.sdk.push.websocket.retry;

/**
 * A state of the push connection: 1 closed, 2 connecting, 3 waiting, 4 connected, 5 quick retry
 * failed, 6 failed.
 */
public interface IConnectState {

    int getState();
}

package com.zaltatro.hw.app.fragment.listenslide.dlna.g.b;

/**
 * The device did not answer the action in time.
 */
public class ActionTimeoutException extends Exception {
    public ActionTimeoutException(String message) {
        super(message);
    }
}

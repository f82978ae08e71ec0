package com.zaltatro.hw.app.fragment.listenslide.dlna.g.b;

/**
 * The device could not carry the action out (UPnP error 501).
 */
public class ActionFailedException extends Exception {
    public ActionFailedException(String message) {
        super(message);
    }
}

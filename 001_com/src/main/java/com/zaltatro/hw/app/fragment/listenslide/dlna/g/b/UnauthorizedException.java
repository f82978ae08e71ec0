package com.zaltatro.hw.app.fragment.listenslide.dlna.g.b;

/**
 * The device refused the action to this control point (UPnP error 606).
 */
public class UnauthorizedException extends Exception {
    public UnauthorizedException(String message) {
        super(message);
    }
}

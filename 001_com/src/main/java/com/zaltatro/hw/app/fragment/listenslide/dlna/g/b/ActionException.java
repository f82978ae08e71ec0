package com.zaltatro.hw.app.fragment.listenslide.dlna.g.b;

/**
 * The device answered the action with a SOAP fault (e.g. 401 Invalid Action).
 */
public class ActionException extends Exception {
    public ActionException(String message) {
        super(message);
    }
}

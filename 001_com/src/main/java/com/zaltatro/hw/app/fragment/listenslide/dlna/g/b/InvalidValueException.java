package com.zaltatro.hw.app.fragment.listenslide.dlna.g.b;

/**
 * The device refused an argument of the action (UPnP error 402, 600-603).
 */
public class InvalidValueException extends Exception {
    public InvalidValueException(String message) {
        super(message);
    }
}

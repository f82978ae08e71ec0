package com.zaltatro.common.push;

/**
 * The message types of the pull channel that a receiver can register for through MessagePusher;
 * a pulled item names its type by the key.
 */
public enum PushRegistration {
    /** Live-room messages, handled by the live module's receiver. */
    FANXING("fanxing");

    private final String key;

    PushRegistration(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

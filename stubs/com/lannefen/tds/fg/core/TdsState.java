// Stand-in for the TDS device-security SDK (not served by a registry): the SDK's state; code 2 means it is not ready.
package com.lannefen.tds.fg.core;

public class TdsState {
    public static final int NOT_READY = 2;

    public final int code;

    public TdsState(int code) {
        this.code = code;
    }
}

package com.zaltatro.common.network;

/**
 * Flags that a request carries through the types it implements.
 */
public class RequestFlags {

    /** A flag without members, which the MV class and detail requests implement. */
    public interface Marker {
    }
}

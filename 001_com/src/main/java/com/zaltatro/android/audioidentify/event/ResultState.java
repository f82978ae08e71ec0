/*
 * Mutable holder pairing a public integer status with a public flag telling whether the result
 * came from a cache.
 */
package com.zaltatro.android.audioidentify.event;

public class ResultState {
    public int status;
    public boolean fromCache;

    public ResultState(int status, boolean fromCache) {
        this.status = status;
        this.fromCache = fromCache;
    }
}

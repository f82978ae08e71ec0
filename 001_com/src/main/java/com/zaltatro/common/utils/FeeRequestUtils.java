package com.zaltatro.common.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids for fee queries: BuyRequester sends a non-zero id as the body's "requestid", so each query
 * gets its own.
 */
public class FeeRequestUtils {

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis());

    /** A new id on every call, never 0. */
    public static long getRequestId() {
        return LAST_ID.incrementAndGet();
    }
}

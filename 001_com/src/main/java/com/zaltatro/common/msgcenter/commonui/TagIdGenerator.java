package com.zaltatro.common.msgcenter.commonui;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out keys for View.setTag(int, Object), each once. A key must look like a resource id (its
 * top byte at least 2), so the keys are taken from package 0x7e, which holds no resources of the app
 * (0x7f) or of the system (0x01).
 */
public class TagIdGenerator {
    private static final int BASE = 0x7e000000;
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    public static int next() {
        return BASE | NEXT.getAndIncrement();
    }
}

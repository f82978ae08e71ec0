/*
 * Hands one value from one thread to a waiting one: set stores the value and then opens a one-shot
 * latch, await blocks up to a timeout for it, and get returns the value only once the latch is
 * open.
 */
package com.zaltatro.common.app.monitor.heapdump;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class BlockingResult<T> {
    private final AtomicReference<T> value = new AtomicReference<>();
    private final CountDownLatch latch = new CountDownLatch(1);

    public boolean await(long timeout, TimeUnit unit) {
        try {
            return latch.await(timeout, unit);
        } catch (InterruptedException e) {
            throw new RuntimeException("Did not expect thread to be interrupted", e);
        }
    }

    public T get() {
        if (latch.getCount() > 0) {
            throw new IllegalStateException("Call wait() and check its result");
        }
        return value.get();
    }

    public void set(T newValue) {
        value.set(newValue);
        latch.countDown();
    }
}

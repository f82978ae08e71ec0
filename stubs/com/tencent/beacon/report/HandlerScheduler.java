// Stand-in for the Beacon analytics SDK's scheduler (not served by a registry): runs tasks on an executor, one looper thread per channel.
package com.tencent.beacon.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class HandlerScheduler extends ThreadScheduler {

    /** Failures of all tasks, counted by SafeRunnable. */
    static final AtomicInteger taskErrorCount = new AtomicInteger();

    private final ScheduledExecutorService executor;
    private final SparseArray<HandlerThread> threads = new SparseArray<>();
    private final SparseArray<ScheduledFuture<?>> repeating = new SparseArray<>();
    private final SparseBooleanArray disabledChannels = new SparseBooleanArray();
    private volatile boolean enabled = true;

    HandlerScheduler() {
        this(Executors.newSingleThreadScheduledExecutor());
    }

    HandlerScheduler(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public synchronized Handler getHandler(int channel) {
        HandlerThread thread = threads.get(channel);
        if (thread == null) {
            thread = new HandlerThread("beacon-" + channel);
            thread.start();
            threads.put(channel, thread);
        }
        return new Handler(thread.getLooper());
    }

    @Override
    public void post(@NonNull Runnable task) {
        if (enabled) {
            executor.execute(new SafeRunnable(this, task));
        }
    }

    @Override
    public void postDelayed(long delay, @NonNull Runnable task) {
        if (enabled) {
            executor.schedule(new SafeRunnable(this, task), delay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void quit() {
        enabled = false;
        for (int i = 0; i < repeating.size(); i++) {
            repeating.valueAt(i).cancel(false);
        }
        repeating.clear();
        for (int i = 0; i < threads.size(); i++) {
            threads.valueAt(i).quit();
        }
        threads.clear();
        executor.shutdown();
    }

    @Override
    public synchronized void quitChannel(int channel) {
        cancelRepeating(channel);
        HandlerThread thread = threads.get(channel);
        if (thread != null) {
            thread.quit();
            threads.remove(channel);
        }
    }

    /** Replaces the channel's earlier repeating task; periods are in ms. */
    @Override
    public synchronized void scheduleRepeating(int channel, long initialDelay, long period, @NonNull Runnable task) {
        if (!enabled || disabledChannels.get(channel)) {
            return;
        }
        cancelRepeating(channel);
        repeating.put(channel, executor.scheduleAtFixedRate(new SafeRunnable(this, task), initialDelay, period,
                TimeUnit.MILLISECONDS));
    }

    @Override
    public synchronized void setChannelEnabled(int channel, boolean enabled) {
        disabledChannels.put(channel, !enabled);
        if (!enabled) {
            cancelRepeating(channel);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void cancelRepeating(int channel) {
        ScheduledFuture<?> future = repeating.get(channel);
        if (future != null) {
            future.cancel(false);
            repeating.remove(channel);
        }
    }
}

package com.lordaren.fireeye.crash.comm.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the crash module's background work: on the app's executor once one is set, else on its own
 * single thread; delayed work always waits on its own scheduler.
 */
public class AsyncTaskHandler {

    private static AsyncTaskHandler instance;

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ExecutorService mainService;

    public static synchronized AsyncTaskHandler getInstance() {
        if (instance == null) {
            instance = new AsyncTaskHandler();
        }
        return instance;
    }

    public synchronized void setMainService(ExecutorService service) {
        this.mainService = service;
    }

    public synchronized boolean isServiceAvaliable() {
        ExecutorService service = mainService != null ? mainService : scheduler;
        return !service.isShutdown();
    }

    public synchronized boolean postANomalTask(Runnable task) {
        if (task == null || !isServiceAvaliable()) {
            return false;
        }
        try {
            (mainService != null ? mainService : scheduler).execute(task);
            return true;
        } catch (Throwable t) {
            ELog.error(t);
            return false;
        }
    }

    public synchronized boolean postANomalTaskDelay(Runnable task, long delay) {
        if (task == null || scheduler.isShutdown()) {
            return false;
        }
        if (delay <= 0) {
            return postANomalTask(task);
        }
        try {
            scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
            return true;
        } catch (Throwable t) {
            ELog.error(t);
            return false;
        }
    }
}

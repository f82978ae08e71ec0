package com.zaltatro.android.app.boot.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered pages, on the main thread, that the start-up is over (the main screen's
 * first frame is drawn). A page that registers after that hears it at once.
 */
public class BootTaskManager {

    private static final BootTaskManager instance = new BootTaskManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BootTaskObserver.Listener> listeners = new ArrayList<>();
    private volatile boolean finished;

    public static BootTaskManager getInstance() {
        return instance;
    }

    public void register(final BootTaskObserver.Listener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        if (finished) {
            notifyListener(listener);
        }
    }

    public void unregister(BootTaskObserver.Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Called once the main screen's first frame is drawn. */
    public void onBootFinished() {
        finished = true;
        List<BootTaskObserver.Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BootTaskObserver.Listener listener : copy) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final BootTaskObserver.Listener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (listeners) {
                    registered = listeners.contains(listener);
                }
                // A page that unregistered meanwhile hears nothing.
                if (registered) {
                    listener.onBootFinished();
                }
            }
        });
    }
}

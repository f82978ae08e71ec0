package com.zaltatro.android.mymusic;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the local song count that the "my" page last showed and tells the registered listeners
 * when it changes.
 */
public class MyMusicCounter {

    /** Hears a new local song count. */
    public interface Listener {
        void onLocalCountChanged(int count);
    }

    private static volatile int localCount = -1;

    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void setLocalCount(int count) {
        if (localCount == count) {
            return;
        }
        localCount = count;
        for (Listener listener : listeners) {
            listener.onLocalCountChanged(count);
        }
    }

    public static void addListener(Listener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}

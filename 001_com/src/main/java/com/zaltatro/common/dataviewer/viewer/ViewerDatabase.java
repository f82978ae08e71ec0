package com.zaltatro.common.dataviewer.viewer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The values the data viewer keeps from a scan, each with the colour of the view it came from,
 * held in memory. Changes are grouped between beginUpdate and endUpdate; listeners hear of them
 * through notifyChanged.
 */
public class ViewerDatabase {

    /** One kept value and its view's colour. */
    public static class Entry {
        public final String value;
        public final int color;

        Entry(String value, int color) {
            this.value = value;
            this.color = color;
        }
    }

    public interface Listener {
        void onChanged(List<Entry> entries);
    }

    private final List<Entry> entries = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int updateDepth;
    private boolean changed;

    public synchronized void beginUpdate() {
        updateDepth++;
    }

    public synchronized void endUpdate() {
        if (updateDepth > 0) {
            updateDepth--;
        }
    }

    public synchronized void add(String value, int color) {
        entries.add(new Entry(value == null ? "" : value, color));
        changed = true;
    }

    /** Drops every value and tells the listeners at once. */
    public void clear() {
        synchronized (this) {
            if (entries.isEmpty()) {
                return;
            }
            entries.clear();
            changed = true;
        }
        notifyChanged();
    }

    /** Tells the listeners of the changes made since the last call, unless an update is open. */
    public void notifyChanged() {
        List<Entry> snapshot;
        synchronized (this) {
            if (!changed || updateDepth > 0) {
                return;
            }
            changed = false;
            snapshot = new ArrayList<>(entries);
        }
        for (Listener listener : listeners) {
            listener.onChanged(snapshot);
        }
    }
}

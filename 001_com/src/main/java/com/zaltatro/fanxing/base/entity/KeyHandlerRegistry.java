package com.zaltatro.fanxing.base.entity;

import com.zaltatro.fanxing.base.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * The fragments of a BaseActivity that want its key events, in the order they registered. A
 * fragment is held once; iterator() starts after the last one, so a walk backwards reaches the
 * newest handler first.
 */
public class KeyHandlerRegistry {
    private final ArrayList<Entry> entries = new ArrayList<>();

    public void add(BaseFragment handler) {
        for (Entry entry : entries) {
            if (entry.keyHandler == handler) {
                return;
            }
        }
        entries.add(new Entry(handler));
    }

    public void remove(BaseFragment handler) {
        Iterator<Entry> iter = entries.iterator();
        while (iter.hasNext()) {
            if (iter.next().keyHandler == handler) {
                iter.remove();
            }
        }
    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }

    public ListIterator<Entry> iterator() {
        return entries.listIterator(entries.size());
    }

    public static class Entry {
        public final BaseFragment keyHandler;

        Entry(BaseFragment keyHandler) {
            this.keyHandler = keyHandler;
        }
    }
}

package com.zaltatro.common.player.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The play queue of a queue player: the items, the current index and the play mode that picks the
 * next one (1 in order, repeating the list; 2 repeat the current item; 3 random). All access is
 * synchronized on the queue.
 */
public class PlayQueue<T> {

    public static final int INVALID_INDEX = -1;

    private static final int MODE_REPEAT_ALL = 1;
    private static final int MODE_REPEAT_SINGLE = 2;
    private static final int MODE_RANDOM = 3;

    /** Told when moving on passes the end of the list and starts again at the first item. */
    public interface OnQueueWrapListener {
        void onWrap(int oldpos, int newpos);
    }

    private final ArrayList<T> list = new ArrayList<T>();
    /** Items sent in parts by addItems; they replace the list when the last part arrives. */
    private ArrayList<T> pending;
    private int currentIndex = INVALID_INDEX;
    private int playMode = MODE_REPEAT_ALL;
    private OnQueueWrapListener wrapListener;
    private final Random random = new Random();

    public synchronized void setWrapListener(OnQueueWrapListener listener) {
        this.wrapListener = listener;
    }

    /** The list itself, not a copy. */
    public synchronized ArrayList<T> getList() {
        return list;
    }

    public synchronized int getSize() {
        return list.size();
    }

    public synchronized T getItem(int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public synchronized T getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Up to count items from position start on, going round from the end to the front, each item
     * at most once; null items are left out. positions gets the queue position of every item
     * returned, in the same order.
     */
    public synchronized List<T> getWrappers(int start, int count, List<Integer> positions) {
        ArrayList<T> result = new ArrayList<T>();
        int size = list.size();
        for (int i = 0; i < count && i < size; i++) {
            int pos = ((start + i) % size + size) % size;
            T item = list.get(pos);
            if (item != null) {
                result.add(item);
                positions.add(pos);
            }
        }
        return result;
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    /** Out-of-range indices leave nothing current. */
    public synchronized void setCurrentIndex(int index) {
        currentIndex = index >= 0 && index < list.size() ? index : INVALID_INDEX;
    }

    public synchronized void setCurrentPosition(int index) {
        setCurrentIndex(index);
    }

    public synchronized int getPlayMode() {
        return playMode;
    }

    public synchronized void setPlayMode(int mode) {
        this.playMode = mode;
    }

    /** Replaces the items; the first becomes current, or none when the list is empty. */
    public synchronized void setList(List<T> items) {
        replaceList(items, true);
    }

    /**
     * Replaces the items and tells whether they differ from the old ones. With resetIndex the first
     * item becomes current; otherwise the index is kept when it is still inside the new list.
     */
    public synchronized boolean replaceList(List<T> items, boolean resetIndex) {
        List<T> newItems = items == null ? new ArrayList<T>() : items;
        boolean changed = !list.equals(newItems);
        ArrayList<T> copy = new ArrayList<T>(newItems);
        list.clear();
        list.addAll(copy);
        if (resetIndex || currentIndex >= list.size()) {
            currentIndex = list.isEmpty() ? INVALID_INDEX : 0;
        }
        return changed;
    }

    public synchronized boolean setQueue(List<T> items, boolean resetIndex) {
        return replaceList(items, resetIndex);
    }

    /**
     * Collects items sent in parts; when last is true the collected items replace the list.
     */
    public synchronized void addItems(T[] items, boolean last) {
        if (pending == null) {
            pending = new ArrayList<T>();
        }
        if (items != null) {
            for (T item : items) {
                pending.add(item);
            }
        }
        if (last) {
            replaceList(pending, true);
            pending = null;
        }
    }

    public synchronized void addItem(T item) {
        list.add(item);
    }

    /** Inserts at pos (clamped to the list); the current item stays current. */
    public synchronized void insertItems(int pos, T[] items) {
        if (items == null || items.length == 0) {
            return;
        }
        int at = Math.max(0, Math.min(pos, list.size()));
        for (int i = 0; i < items.length; i++) {
            list.add(at + i, items[i]);
        }
        if (currentIndex != INVALID_INDEX && at <= currentIndex) {
            currentIndex += items.length;
        }
    }

    /** Puts the items at the head and makes the first of them current. */
    public synchronized void insertFirst(T[] items) {
        if (items == null || items.length == 0) {
            return;
        }
        insertItems(0, items);
        currentIndex = 0;
    }

    /** Puts the items right after the current item, or at the head when nothing is current. */
    public synchronized void insertNext(T[] items) {
        insertItems(currentIndex == INVALID_INDEX ? 0 : currentIndex + 1, items);
    }

    /**
     * Removes one item. The current index keeps pointing at the same item when an earlier one goes;
     * when the current item goes, the item after it takes its place.
     */
    public synchronized void removeItem(int index) {
        if (index < 0 || index >= list.size()) {
            return;
        }
        list.remove(index);
        if (list.isEmpty()) {
            currentIndex = INVALID_INDEX;
        } else if (index < currentIndex) {
            currentIndex--;
        } else if (currentIndex >= list.size()) {
            currentIndex = 0;
        }
    }

    public synchronized void clearList() {
        list.clear();
        pending = null;
        currentIndex = INVALID_INDEX;
    }

    /** Swaps two items; the current index follows the current item. */
    public synchronized void swapItems(int from, int to) {
        if (from < 0 || to < 0 || from >= list.size() || to >= list.size() || from == to) {
            return;
        }
        T item = list.get(from);
        list.set(from, list.get(to));
        list.set(to, item);
        if (currentIndex == from) {
            currentIndex = to;
        } else if (currentIndex == to) {
            currentIndex = from;
        }
    }

    /**
     * The index that plays when the current item ends: the same one in repeat-single mode, a
     * random other one in random mode, else the following one, after the last the first.
     * INVALID_INDEX for an empty queue.
     */
    public synchronized int getNextIndex() {
        if (list.isEmpty()) {
            return INVALID_INDEX;
        }
        if (playMode == MODE_REPEAT_SINGLE && currentIndex != INVALID_INDEX) {
            return currentIndex;
        }
        return playMode == MODE_RANDOM ? randomIndex() : (currentIndex + 1) % list.size();
    }

    /**
     * Without moving: the next index when forward, else the one before the current item (after the
     * first the last, random in random mode).
     */
    public synchronized int getNextIndex(boolean forward) {
        if (forward) {
            return getNextIndex();
        }
        if (list.isEmpty()) {
            return INVALID_INDEX;
        }
        if (playMode == MODE_RANDOM) {
            return randomIndex();
        }
        return currentIndex <= 0 ? list.size() - 1 : currentIndex - 1;
    }

    /**
     * Moves to the item after the current one and returns the new index. Random mode picks a random
     * other item; every other mode moves in order, so a user's "next" leaves a repeated item.
     */
    public synchronized int moveToNext() {
        if (list.isEmpty()) {
            currentIndex = INVALID_INDEX;
            return currentIndex;
        }
        if (playMode == MODE_RANDOM) {
            currentIndex = randomIndex();
            return currentIndex;
        }
        return moveToFollowing();
    }

    /** Moves to the item that follows in list order, whatever the play mode. */
    public synchronized int moveToFollowing() {
        if (list.isEmpty()) {
            currentIndex = INVALID_INDEX;
            return currentIndex;
        }
        int old = currentIndex;
        currentIndex = old + 1;
        if (currentIndex >= list.size()) {
            currentIndex = 0;
            if (wrapListener != null && old != INVALID_INDEX) {
                wrapListener.onWrap(old, currentIndex);
            }
        }
        return currentIndex;
    }

    /** Moves to the item before the current one (after the first the last); random in random mode. */
    public synchronized int moveToPrevious() {
        if (list.isEmpty()) {
            currentIndex = INVALID_INDEX;
            return currentIndex;
        }
        if (playMode == MODE_RANDOM) {
            currentIndex = randomIndex();
        } else {
            currentIndex = currentIndex <= 0 ? list.size() - 1 : currentIndex - 1;
        }
        return currentIndex;
    }

    private int randomIndex() {
        int size = list.size();
        if (size <= 1) {
            return 0;
        }
        int index;
        do {
            index = random.nextInt(size);
        } while (index == currentIndex);
        return index;
    }
}

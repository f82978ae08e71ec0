/*
 * Holds a string key with an integer count; both are set only in the constructor and read through
 * getters.
 */
package com.zaltatro.android.useraccount.event;

public class KeyCountPair {
    private String key;
    private int count;

    public KeyCountPair(String key, int count) {
        this.key = key;
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }
}

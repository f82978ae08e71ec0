/*
 * Gives one shared preferences object backed by the store named "personfm", created lazily on the
 * first getInstance call.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.util;

import com.zaltatro.common.preferences.BasePreferences;

public class PersonFmPrefs extends BasePreferences {

    private static volatile PersonFmPrefs instance;

    private PersonFmPrefs(String s) {
        super(s);
    }

    /**
     * Double-checked locking on the volatile field, so at most one instance is built across
     * threads.
     */
    public static PersonFmPrefs getInstance() {
        if (instance == null) {
            synchronized (PersonFmPrefs.class) {
                if (instance == null) {
                    instance = new PersonFmPrefs("personfm");
                }
            }
        }
        return instance;
    }
}

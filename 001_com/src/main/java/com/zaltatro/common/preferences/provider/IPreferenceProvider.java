package com.zaltatro.common.preferences.provider;

/**
 * Writes a preference value into the preferences of the process that provides it, so that a
 * setting changed in one process reaches the other.
 */
public interface IPreferenceProvider {

    void putString(String key, String value);
}

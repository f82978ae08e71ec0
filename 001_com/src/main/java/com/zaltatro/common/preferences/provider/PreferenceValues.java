package com.zaltatro.common.preferences.provider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A batch of preference values, written together by BasePreferences.putValues.
 */
public class PreferenceValues {
	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		mValues.put(key, value);
	}

	public void put(String key, int value) {
		mValues.put(key, value);
	}

	public void put(String key, long value) {
		mValues.put(key, value);
	}

	public void put(String key, float value) {
		mValues.put(key, value);
	}

	public void put(String key, boolean value) {
		mValues.put(key, value);
	}

	public Map<String, Object> getValues() {
		return mValues;
	}
}

/*
 * Static facade over one lazily created PreferenceStore built from the application context; each
 * method forwards to that shared instance.
 */
package com.zaltatro.ktv.framework.common.util;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.List;

public class PreferenceUtil {
	public static String separator = "#";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static PreferenceStore instance;

	public static PreferenceStore getInstance() {
		if (instance == null) {
			instance = new PreferenceStore(KGCommonApplication.getContext());
		}
		return instance;
	}

	public static String getString(String key, String defaultValue) {
		return getInstance().getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		getInstance().putString(key, value);
	}
	
	public static long getLong(String key,long defaultValue){
		return getInstance().getLong(key, defaultValue);
	}
	
	public static void putLong(String key, long value) {
		getInstance().putLong(key, value);
	}
	
	public static boolean getBoolean(String key, boolean defaultValue){
		return getInstance().getBoolean(key, defaultValue);
	}
	
	public static void putBoolean(String key, boolean value){
		getInstance().putBoolean(key, value);
	}

	public static int getInt(String key, int defaultValue) {
		return getInstance().getInt(key, defaultValue);
	}

	public static void putInt(String key, int value) {
		getInstance().putInt(key, value);
	}

	@SuppressWarnings("rawtypes")
	public static List getStringList(String key) {
		// Reads strings by index: the count is stored under key and each item under key plus its
		// index, e.g. "tags" with count 2 reads "tags0" and "tags1"; missing items come back null.
		return getInstance().getIntList(key);
	}

	/**
	 * 移除
	 * 
	 * @param key
	 */
	public static void remove(String key) {
		getInstance().remove(key);
	}

	public static boolean putIntList(String key, List<Integer> i) {
		// Writes the count under key and each int under key plus its index in one commit; returns
		// that commit's result.
		return getInstance().putIntList(key, i);
	}

	public static List getIntList(String key) {
		// Reads ints key0 through key(n-1), where n is the stored count; missing entries read as
		// 0.
		return getInstance().getIntListValues(key);
	}

}

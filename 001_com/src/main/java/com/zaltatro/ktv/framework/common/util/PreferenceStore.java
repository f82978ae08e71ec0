package com.zaltatro.ktv.framework.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public  class PreferenceStore {
	protected SharedPreferences.Editor editor;
	protected SharedPreferences prefs;

	/**
	 * Constructor
	 */
	public PreferenceStore(Context context) {
		super();
		prefs = context.getSharedPreferences(
				"",
				Context.MODE_PRIVATE);
	}

	/**
	 * Get the string value for a key
	 * 
	 * @param key
	 *            The key
	 * @param defaultValue
	 *            Default value
	 * @return The related string if it exists, else the default value
	 */
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	/**
	 * Get the int value for a key
	 * 
	 * @param key
	 *            The key
	 * @param defaultValue
	 *            Default value
	 * @return The related int if it exists, else the default value
	 */
	public int getInt(String key, int defaultValue) {
		int ret = defaultValue;
		try {
			ret = prefs.getInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Save the string value for a key
	 * 
	 * @param key
	 *            The key
	 * @param value
	 *            The string value
	 */
	public void putString(String key, String value) {
		editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void remove(String key) {
		editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Save the int value for a key
	 * 
	 * @param key
	 *            The key
	 * @param value
	 *            The int value
	 */
	public void putInt(String key, int value) {
		editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putLong(String key, long value) {
		editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 返回存储的字符串列表
	 * 
	 * @param key
	 * @return
	 */
	public List getIntList(String key) {
		List list = new ArrayList();
		int length = getInt(key, 0);
		for (int i = 0; i < length; i++) {
			list.add(getString((key + i), null));
		}
		return list;
	}

	/**
	 * 保存int列表
	 * 
	 * @param key
	 * @param list
	 */
	public boolean putIntList(String key, List<Integer> list) {
		editor = prefs.edit();
		editor.putInt(key, list.size());
		for (int i = 0; i < list.size(); i++) {
			editor.remove((key + i));
			editor.putInt((key + i), list.get(i));
		}
		return editor.commit();
	}

	/**
	 * 返回存储的int列表,返回的集合为int list
	 * 
	 * @param key
	 * @return
	 */
	public List getIntListValues(String key) {
		List list = new ArrayList();
		int length = getInt(key, 0);
		for (int i = 0; i < length; i++) {
			list.add(getInt((key + i), 0));
		}
		return list;
	}
}

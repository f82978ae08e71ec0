package com.zaltatro.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.preferences.provider.PreferenceValues;

import java.util.Map;

/**
 * Typed reads and writes over one SharedPreferences file of the application, named by the
 * subclass. Single writes are committed and return whether the commit succeeded.
 */
public class BasePreferences {
	protected Context mContext;
	private final SharedPreferences mPreferences;

	public BasePreferences(String prefFileName) {
		mContext = getApplicationContext();
		mPreferences = mContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
	}

	/**
	 * The application of the running process, looked up through ActivityThread by reflection.
	 */
	private static Context getApplicationContext() {
		try {
			Object app = Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return (Context) app;
		} catch (Exception e) {
			throw new IllegalStateException("no application context", e);
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public float getFloat(String key, float defValue) {
		return mPreferences.getFloat(key, defValue);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public boolean putBoolean(String key, boolean value) {
		return mPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean putInt(String key, int value) {
		return mPreferences.edit().putInt(key, value).commit();
	}

	public boolean putLong(String key, long value) {
		return mPreferences.edit().putLong(key, value).commit();
	}

	public boolean putFloat(String key, float value) {
		return mPreferences.edit().putFloat(key, value).commit();
	}

	public boolean putString(String key, String value) {
		return mPreferences.edit().putString(key, value).commit();
	}

	public boolean contains(String key) {
		return mPreferences.contains(key);
	}

	public boolean remove(String key) {
		return mPreferences.edit().remove(key).commit();
	}

	/**
	 * Writes all values in one commit, so they are stored together or not at all.
	 */
	public boolean putValues(PreferenceValues values) {
		return fill(values).commit();
	}

	/**
	 * Same as putValues, but written to disk in the background.
	 */
	public void apply(PreferenceValues values) {
		fill(values).apply();
	}

	public boolean save(PreferenceValues values) {
		return putValues(values);
	}

	public boolean saveTo(PreferenceValues values) {
		return putValues(values);
	}

	private SharedPreferences.Editor fill(PreferenceValues values) {
		SharedPreferences.Editor editor = mPreferences.edit();
		for (Map.Entry<String, Object> entry : values.getValues().entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value == null) {
				editor.remove(key);
			} else {
				editor.putString(key, value.toString());
			}
		}
		return editor;
	}
}

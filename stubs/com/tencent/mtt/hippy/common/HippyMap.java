// Stand-in for the Hippy JS engine (com.tencent.mtt.hippy), which no registry serves: only the members this app calls. No Hippy engine runs here.
package com.tencent.mtt.hippy.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A JS object passed between JS and native code: named values. A missing int reads as 0.
 */
public class HippyMap {
	private final Map<String, Object> mDatas = new HashMap<>();

	public int getInt(String key) {
		Object value = mDatas.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String key) {
		Object value = mDatas.get(key);
		return value instanceof String ? (String) value : null;
	}

	public HippyMap getMap(String key) {
		Object value = mDatas.get(key);
		return value instanceof HippyMap ? (HippyMap) value : null;
	}

	public void pushString(String key, String value) {
		mDatas.put(key, value);
	}

	public void pushInt(String key, int value) {
		mDatas.put(key, value);
	}

	public void pushBoolean(String key, boolean value) {
		mDatas.put(key, value);
	}

	@Override
	public String toString() {
		return mDatas.toString();
	}
}

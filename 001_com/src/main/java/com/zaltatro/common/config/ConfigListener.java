/*
 * Receives a config key's new value, or its old value after removal.
 */
package com.zaltatro.common.config;

import sdk.SdkMark;

@SdkMark(code = 618)
public interface ConfigListener {
	void onConfigSet(String key, String value);
	
	void onConfigRemoved(String key, String oldValue);
}

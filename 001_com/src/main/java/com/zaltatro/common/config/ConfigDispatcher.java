/*
 * Forwards config set and removal events to one static ConfigListener; events are dropped while it
 * is null, as it is after class initialization.
 */
package com.zaltatro.common.config;

import sdkinit.SdkInitializer2;

import sdk.SdkMark;

@SdkMark(code = 618)
public class ConfigDispatcher {
	private static ConfigListener listener;

	static {
		SdkInitializer2.init();
		listener = null;
	}

	public static void dispatchSet(String key, String value) {
		if (listener != null) {
			listener.onConfigSet(key, value);
		}
	}

	public static void dispatchRemoved(String key, String oldValue) {
		if (listener != null) {
			listener.onConfigRemoved(key, oldValue);
		}
	}
}

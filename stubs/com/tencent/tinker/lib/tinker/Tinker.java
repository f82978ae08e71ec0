// Stand-in for the Tencent Tinker SDK, which no registry serves: only the members this app calls.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

/**
 * The per-process patch state. This stand-in loads no patch, so none is ever loaded.
 */
public class Tinker {
	private static Tinker sInstance;

	private boolean tinkerLoaded;

	private Tinker() {
	}

	public static synchronized Tinker with(Context context) {
		if (sInstance == null) {
			sInstance = new Tinker();
		}
		return sInstance;
	}

	public boolean isTinkerLoaded() {
		return tinkerLoaded;
	}
}

/*
 * Wraps Intent extra reads and one write in try/catch. An exception, such as the
 * NullPointerException from a null intent, is logged, and the call falls back to the given default
 * (or null for object types) instead of propagating.
 */
package com.zaltatro.common.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class IntentExtrasUtils {

	/**
	 * 提供try-catch的接口
	 */
	public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
		// Starting from the default means the catch path returns it unchanged.
		boolean result = defaultValue;
		try {
			result = intent.getBooleanExtra(name, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提供try-catch的接口
	 */
	public static int getIntExtra(Intent intent, String name, int defaultValue) {
		int result = defaultValue;
		try {
			result = intent.getIntExtra(name, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提供try-catch的接口
	 */
	public static long getLongExtra(Intent intent, String name, long defaultValue) {
		long result = defaultValue;
		try {
			result = intent.getLongExtra(name, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提供try-catch的接口
	 */
	public static String getStringExtra(Intent intent, String name) {
		String result = null;
		try {
			result = intent.getStringExtra(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提供try-catch的接口
	 */
	public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name) {
		T result = null;
		try {
			// The cast is unchecked because of erasure, so an extra of another Parcelable type is
			// not caught here; it fails with ClassCastException where the caller assigns the
			// result.
			result = (T) intent.getParcelableExtra(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提供try-catch的接口
	 */
	public static Bundle getBundleExtra(Intent intent, String name) {
		Bundle result = null;
		try {
			result = intent.getBundleExtra(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
 

	/**
	 * 提供try-catch的接口
	 */
	public static void putStringExtra(Intent intent, String name, String value) {
		try {
			// A failure only logs; the intent keeps whatever it held before.
			intent.putExtra(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  

}

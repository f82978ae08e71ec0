/*
 * Holds a flag, a message and an int value that starts at -1. getValue first parses rawValue when
 * it is non-empty and stores the result. It returns 0 when that text is not an integer.
 */
package com.zaltatro.common.statistics.entity;

import android.text.TextUtils;

public class StatValue {

	private int flag;
	private int value = -1;
	private String rawValue;
	private String message = "";

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getValue() {
		if (!TextUtils.isEmpty(rawValue)) {
			try {
				this.value = Integer.valueOf(rawValue).intValue();
			} catch (Exception e) {
				return 0;
			}
		}
		return value;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setValue(int value) {
		this.value = value;
	}
}

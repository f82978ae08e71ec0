package com.zaltatro.hw.biz.update;

/**
 * Holds one key string and one value string, each null until its setter is called.
 */
public class KeyValuePair {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}

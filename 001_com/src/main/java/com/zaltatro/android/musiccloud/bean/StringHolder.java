/*
 * Wraps one String fixed at construction, with no setter.
 */
package com.zaltatro.android.musiccloud.bean;

public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

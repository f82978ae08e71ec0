/*
 * Mutable int box whose public count field is read and written directly.
 */
package com.zaltatro.android.musiccloud.bean;

public class CountHolder {
    public int count;
}

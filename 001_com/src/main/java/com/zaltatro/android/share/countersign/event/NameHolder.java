/*
 * Holds a single name string, written only through its setter.
 */
package com.zaltatro.android.share.countersign.event;

public class NameHolder {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Pairs a string key with a weakly held View and a boolean flag, so holding a ViewRef does not
 * keep the view alive.
 */
package com.zaltatro.common.datacollect.event;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewRef {

    String key;
    WeakReference<View> viewRef;

    boolean flag = false;

    public ViewRef() {

    }

    public ViewRef(String key, View view) {
        this.key = key;
        viewRef = new WeakReference<>(view);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns null once the view has been garbage-collected.
     */
    public View getView() {
        return viewRef.get();
    }

    public void setView(View view) {
        viewRef = new WeakReference<>(view);
    }
}

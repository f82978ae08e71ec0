/*
 * Callback receiving an int on each state change and each progress update.
 */
package com.zaltatro.ktv.delegate;

public interface KtvStateListener {
    public void onStateChanged(int nProcess);

    public void onProgress(int nProcess);
}

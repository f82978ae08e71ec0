/*
 * Callback that reports one band's freq, q and gain values in a single call.
 */
package com.zaltatro.android.app.eq.widget;

public interface EqValueListener {
    void onValuesChanged(int band, int freq, int q, int gain);
}

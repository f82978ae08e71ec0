package com.zaltatro.hw.app.fragment.callback;

/**
 * 回调
 */
public interface Callback2 {

    /**
     * 回调
     */
    void invoke();
}

package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.crash.CrashBean;

/**
 * Implementations append to or set fields on the same crash record, in dispatch order.
 */
public interface ThreadInfoAdapter {
    /**
     * @param crashBean
     * @param crashedThread 导致奔溃的线程
     * @param e             导致奔溃的异常
     * @param context
     */
    void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context);
}

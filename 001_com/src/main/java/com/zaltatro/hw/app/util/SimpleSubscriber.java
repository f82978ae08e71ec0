/*
 * Subscriber base that logs errors and ignores completion and emitted items unless a subclass
 * overrides them.
 */
package com.zaltatro.hw.app.util;

import com.zaltatro.common.utils.DebugLog;

import rx.Subscriber;

public class SimpleSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        DebugLog.logError(e);
    }

    @Override
    public void onNext(T t) {

    }
}

package com.zaltatro.fanxing.delegate;

import com.zaltatro.common.utils.DebugLog;

import rx.Subscriber;

/**
 * A subscriber that only starts an observable, for its side effects: the items and the end are
 * ignored, and an error is logged and swallowed as SimpleErrorAction1 does.
 */
public class EmptySubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        DebugLog.printException(e);
    }

    @Override
    public void onNext(T t) {
    }
}

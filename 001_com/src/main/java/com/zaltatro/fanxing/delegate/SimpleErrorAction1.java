package com.zaltatro.fanxing.delegate;

import com.zaltatro.common.utils.DebugLog;

import rx.functions.Action1;

/**
 * The default onError action of a subscription: the error is logged and otherwise swallowed, so
 * an Rx chain that fails does not crash the app. Subclasses call super.call and add their own
 * handling.
 */
public class SimpleErrorAction1 implements Action1<Throwable> {

    @Override
    public void call(Throwable throwable) {
        DebugLog.printException(throwable);
    }
}

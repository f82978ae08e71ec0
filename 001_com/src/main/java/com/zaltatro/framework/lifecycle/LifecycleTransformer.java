package com.zaltatro.framework.lifecycle;

import rx.Observable;

/**
 * Passes an observable's items on until the stop signal emits, then completes it.
 */
public class LifecycleTransformer<T> implements Observable.Transformer<T, T> {

    private final Observable<?> stop;

    public LifecycleTransformer(Observable<?> stop) {
        this.stop = stop;
    }

    @Override
    public Observable<T> call(Observable<T> upstream) {
        return upstream.takeUntil(stop);
    }
}

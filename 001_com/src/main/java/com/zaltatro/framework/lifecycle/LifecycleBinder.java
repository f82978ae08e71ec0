package com.zaltatro.framework.lifecycle;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Makes the transformers that end an observable with a lifecycle.
 */
public final class LifecycleBinder {

    private LifecycleBinder() {
    }

    /** Ends the bound observable when the lifecycle reaches the event. */
    public static <T, R> LifecycleTransformer<T> bindUntilEvent(Observable<R> lifecycle, final R event) {
        return new LifecycleTransformer<T>(lifecycle.filter(new Func1<R, Boolean>() {
            @Override
            public Boolean call(R current) {
                return current.equals(event);
            }
        }));
    }

    /**
     * Ends the bound observable at the event that correspondingEvents gives for the event current
     * when binding; a lifecycle that has not started yet ends nothing.
     */
    public static <T, R> LifecycleTransformer<T> bind(Observable<R> lifecycle, final Func1<R, R> correspondingEvents) {
        Observable<R> shared = lifecycle.share();
        Observable<Boolean> stop = Observable.combineLatest(
                shared.take(1).map(correspondingEvents),
                shared.skip(1),
                new Func2<R, R, Boolean>() {
                    @Override
                    public Boolean call(R bindUntil, R current) {
                        return current.equals(bindUntil);
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean reached) {
                        return reached;
                    }
                });
        return new LifecycleTransformer<T>(stop);
    }
}

package com.zaltatro.framework.lifecycle;

import rx.Observable;

/**
 * A component whose lifecycle events (E) can end the observables bound to it.
 */
public interface LifecycleProvider<E> {

    /** The lifecycle events as they happen, starting with the latest one. */
    Observable<E> lifecycle();

    /** Ends the bound observable when the event happens. */
    <T> LifecycleTransformer<T> bindUntilEvent(E event);

    /** Ends the bound observable at the event that closes the current lifecycle stage. */
    <T> LifecycleTransformer<T> bindToLifecycle();
}

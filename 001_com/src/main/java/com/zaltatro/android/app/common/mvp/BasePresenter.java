package com.zaltatro.android.app.common.mvp;

/**
 * The presenter of an MVP contract: it works on the view attached to it until it is detached.
 */
public interface BasePresenter<V> {

    void attachView(V view);

    /** Drops the view; a presenter that keeps nothing of it has nothing to drop. */
    default void detachView() {
    }
}

package com.zaltatro.android.app.common.mvp;

/**
 * The presenter of an MVP contract: it works on the view attached to it until it is detached.
 */
public interface BasePresenter<V> {

    void attachView(V view);

    void detachView();
}

package com.zaltatro.android.app.common.mvp;

/**
 * The view of an MVP contract: it is handed the presenter that drives it.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);
}

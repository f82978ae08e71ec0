package com.zaltatro.android.app.msgchat.image.base;

import android.content.Context;

/**
 * What the picture screens' presenters ask of every screen: its context and its loading, content
 * and retry states.
 */
public interface BaseView {
    Context getContext();

    void showLoadingView();

    void showContentView();

    void showRefreshView();
}

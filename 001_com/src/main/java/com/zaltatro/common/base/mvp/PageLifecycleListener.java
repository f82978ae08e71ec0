package com.zaltatro.common.base.mvp;

/**
 * The page lifecycle that an MVP view hears from the page that holds it and hands to its
 * presenter.
 */
public interface PageLifecycleListener {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRecycle();

    void onDestroy();
}

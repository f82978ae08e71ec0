package com.zaltatro.android.netmusic.discovery.flow.presenter.callback;

/** A flow part that holds running requests; complete() cancels them when its page goes away. */
public interface ErrorCallback {

    void complete();
}

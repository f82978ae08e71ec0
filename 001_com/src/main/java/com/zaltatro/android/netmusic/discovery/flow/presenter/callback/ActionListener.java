package com.zaltatro.android.netmusic.discovery.flow.presenter.callback;

/** A flow part that FlowListenerGroup starts when the flow page shows and stops when it hides. */
public interface ActionListener {

    void start();

    void stop();
}

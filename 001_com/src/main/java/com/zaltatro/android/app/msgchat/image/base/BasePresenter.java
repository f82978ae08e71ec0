package com.zaltatro.android.app.msgchat.image.base;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the picture screens' presenters: holds the view and the model (manager) and the running
 * subscriptions, which destroy (or release) ends.
 */
public abstract class BasePresenter<V, M> {
    protected V view;
    protected M manager;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void destroy() {
        subscriptions.clear();
    }

    public void release() {
        destroy();
    }
}

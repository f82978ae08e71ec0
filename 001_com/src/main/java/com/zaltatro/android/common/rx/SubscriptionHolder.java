package com.zaltatro.android.common.rx;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the subscriptions of a page so that they end together. clear ends those held so far and
 * keeps the holder in use; unsubscribeAll ends them and every one added later.
 */
public class SubscriptionHolder {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static SubscriptionHolder create() {
        return new SubscriptionHolder();
    }

    public void add(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    public void clear() {
        subscriptions.clear();
    }

    public void unsubscribeAll() {
        subscriptions.unsubscribe();
    }
}

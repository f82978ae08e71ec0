package com.zaltatro.android.common.subscription;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the running requests (Rx subscriptions) of a screen or presenter and ends them together.
 * Ending them leaves the manager usable for new requests.
 */
public class RequestManager {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static RequestManager create() {
        return new RequestManager();
    }

    /**
     * A manager of the caller's own: each screen or presenter ends only its own requests.
     */
    public static RequestManager getInstance() {
        return new RequestManager();
    }

    public void add(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    /** Ends every held request. */
    public void clear() {
        subscriptions.clear();
    }

    public void unsubscribeAll() {
        clear();
    }

    public void unsubscribe() {
        clear();
    }

    public void cancelAll() {
        clear();
    }

    public void release() {
        clear();
    }
}

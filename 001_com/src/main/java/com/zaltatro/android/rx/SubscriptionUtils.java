package com.zaltatro.android.rx;

import rx.Subscription;

/** Ends RxJava subscriptions that may be null or already ended. */
public class SubscriptionUtils {

    public static void unsubscribe(Subscription... subscriptions) {
        if (subscriptions == null) {
            return;
        }
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }
}

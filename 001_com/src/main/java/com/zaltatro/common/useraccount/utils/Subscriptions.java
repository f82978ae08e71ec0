/*
 * Unsubscribes each given subscription, skipping nulls and ones already unsubscribed; an empty
 * call does nothing.
 */
package com.zaltatro.common.useraccount.utils;

import rx.Subscription;

public class Subscriptions
{
  public static void unsubscribeAll(Subscription... subscriptions)
  {
    for (Subscription subscription : subscriptions) {
      if ((subscription != null) && (!subscription.isUnsubscribed())) {
        subscription.unsubscribe();
      }
    }
  }
}

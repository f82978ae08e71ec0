package com.zaltatro.android.share.countersign.event;

import de.greenrobot.event.EventBus;

import rx.schedulers.Schedulers;

public class EventPoster {
    // Posts the event to the EventBus from a new thread
    public static void post(Object event) {
        rx.Observable.just(event).subscribeOn(Schedulers.newThread()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object value) {
                // Delivery goes to the default EventBus, so only subscribers registered there
                // receive it.
                EventBus.getDefault().post(value);
            }
        });
    }
}

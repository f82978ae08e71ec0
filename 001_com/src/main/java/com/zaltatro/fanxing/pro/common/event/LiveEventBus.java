package com.zaltatro.fanxing.pro.common.event;

import de.greenrobot.event.EventBus;

/**
 * The live module's own event bus, beside the app's default one (EventBus 2): a() is the bus, a(..) registers a
 * subscriber, b(..) unregisters it and onEvent(..) posts an event to those registered.
 */
public final class LiveEventBus {

    private static final LiveEventBus INSTANCE = new LiveEventBus();

    private final EventBus bus = new EventBus();

    public static LiveEventBus a() {
        return INSTANCE;
    }

    public void a(Object subscriber) {
        bus.register(subscriber);
    }

    public void b(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void onEvent(Object event) {
        bus.post(event);
    }
}

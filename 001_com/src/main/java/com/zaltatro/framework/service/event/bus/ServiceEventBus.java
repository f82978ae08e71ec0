package com.zaltatro.framework.service.event.bus;

import com.zaltatro.framework.service.ipc.event.ServiceEventDispatcher;

/**
 * Where app pages sign up for the playback service's events of a type (1: lyric loads). The
 * listeners are kept by ServiceEventDispatcher, which also takes them off.
 */
public class ServiceEventBus {

    /** A page's listener for one type of service event. */
    public interface Listener {
    }

    private static final ServiceEventBus INSTANCE = new ServiceEventBus();

    private ServiceEventBus() {
    }

    public static ServiceEventBus getInstance() {
        return INSTANCE;
    }

    public void register(short type, Listener listener) {
        ServiceEventDispatcher.getInstance().register(type, listener);
    }
}

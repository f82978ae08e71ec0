package com.zaltatro.framework.service.ipc.event;

import com.zaltatro.framework.service.event.bus.ServiceEventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app-side listeners of the playback service's events, by event type. ServiceEventBus
 * registers through it, so a listener registered there is removed here.
 */
public class ServiceEventDispatcher {

    private static final ServiceEventDispatcher INSTANCE = new ServiceEventDispatcher();

    private final Map<Short, List<ServiceEventBus.Listener>> listeners = new ConcurrentHashMap<>();

    private ServiceEventDispatcher() {
    }

    public static ServiceEventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void register(short type, ServiceEventBus.Listener listener) {
        if (listener == null) {
            return;
        }
        List<ServiceEventBus.Listener> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(short type, ServiceEventBus.Listener listener) {
        List<ServiceEventBus.Listener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }
}

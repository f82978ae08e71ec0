package com.zaltatro.framework.events;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import de.greenrobot.event.EventBus;

/**
 * The keyed register(ClassLoader, key, subscriber) that the app calls on its event bus, on EventBus 2:
 * a subscriber is registered under its key once and the same key again is no error; a subscriber with no
 * onEvent method has nothing to receive. The loader is where the bus looked up the subscriber's class.
 */
public final class EventBusKeys {

    private EventBusKeys() {
    }

    public static void register(ClassLoader loader, String key, Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber) && hasEventMethod(subscriber.getClass())) {
            bus.register(subscriber);
        }
    }

    /** Whether EventBus 2 finds an onEvent method on the class or a superclass of the app (not java/android). */
    private static boolean hasEventMethod(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                int modifiers = method.getModifiers();
                if (method.getName().startsWith("onEvent") && Modifier.isPublic(modifiers)
                        && !Modifier.isStatic(modifiers) && method.getParameterTypes().length == 1) {
                    return true;
                }
            }
        }
        return false;
    }
}

package com.zaltatro.framework.hack;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * What the system-service hacks share: the proxy handler that wraps a service's binder interface.
 */
public class SystemHacker {

    /**
     * Hands each call on the proxied interface to performInvoke, which answers it or passes it to
     * the original service (origin). An exception the original throws reaches the caller as it is,
     * not wrapped in an InvocationTargetException.
     */
    public abstract static class ProxyHandler implements InvocationHandler {
        protected final Object origin;

        protected ProxyHandler(Object origin) {
            this.origin = origin;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                return performInvoke(proxy, method, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
        }

        protected abstract Object performInvoke(Object proxy, Method method, Object[] args) throws Throwable;
    }
}

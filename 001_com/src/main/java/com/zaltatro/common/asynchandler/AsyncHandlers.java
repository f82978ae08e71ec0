package com.zaltatro.common.asynchandler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out one UnwrappingHandler and one DelegatingHandler per target handler, so that messages
 * sent through them can be cancelled later together with the target's own. A wrapper is held weakly:
 * while it has messages queued, the queue keeps it.
 */
public class AsyncHandlers {

	private static final Map<Handler, WeakReference<UnwrappingHandler>> WRAPPERS = new WeakHashMap<Handler, WeakReference<UnwrappingHandler>>();
	private static final Map<Handler, WeakReference<DelegatingHandler>> DELEGATES = new WeakHashMap<Handler, WeakReference<DelegatingHandler>>();

	public static UnwrappingHandler wrap(Handler target) {
		synchronized (WRAPPERS) {
			UnwrappingHandler handler = get(WRAPPERS, target);
			if (handler == null) {
				handler = new UnwrappingHandler(target);
				WRAPPERS.put(target, new WeakReference<UnwrappingHandler>(handler));
			}
			return handler;
		}
	}

	public static DelegatingHandler delegate(Handler target) {
		synchronized (DELEGATES) {
			DelegatingHandler handler = get(DELEGATES, target);
			if (handler == null) {
				handler = new DelegatingHandler(target);
				DELEGATES.put(target, new WeakReference<DelegatingHandler>(handler));
			}
			return handler;
		}
	}

	/**
	 * Posts a copy of msg to target's queue; msg itself is recycled once the calling handler returns.
	 */
	public static void deliver(Message msg, Handler target) {
		Message copy = Message.obtain(msg);
		copy.setTarget(target);
		target.sendMessage(copy);
	}

	public static void cancel(int what, Handler target) {
		cancel(what, target, true);
	}

	/**
	 * Removes target's pending messages of what; with withWrappers also those sent through the
	 * handlers that wrap and delegate to target.
	 */
	public static void cancel(int what, Handler target, boolean withWrappers) {
		target.removeMessages(what);
		if (!withWrappers) {
			return;
		}
		Handler wrapper;
		synchronized (WRAPPERS) {
			wrapper = get(WRAPPERS, target);
		}
		if (wrapper != null) {
			wrapper.removeMessages(what);
		}
		synchronized (DELEGATES) {
			wrapper = get(DELEGATES, target);
		}
		if (wrapper != null) {
			wrapper.removeMessages(what);
		}
	}

	private static <T extends Handler> T get(Map<Handler, WeakReference<T>> map, Handler target) {
		WeakReference<T> ref = map.get(target);
		return ref != null ? ref.get() : null;
	}
}

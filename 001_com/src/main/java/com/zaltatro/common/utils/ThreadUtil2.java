package com.zaltatro.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on a shared background pool, on a scheduler for delayed background work, or on the
 * main thread's handler.
 */
public class ThreadUtil2 {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final ExecutorService mainService = Executors.newCachedThreadPool(new NamedFactory("ThreadUtil2-pool"));

	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new NamedFactory("ThreadUtil2-timer"));

	/** The shared background pool, for libraries that run their own tasks on it. */
	public static ExecutorService getMainService() {
		return mainService;
	}

	public static void execute(Runnable runnable) {
		mainService.execute(runnable);
	}

	public static void runInBackground(Runnable runnable) {
		execute(runnable);
	}

	public static void runOnBackground(Runnable runnable) {
		execute(runnable);
	}

	/** Runs at once when called on the main thread, else posts to it. */
	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public static void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public static void postOnUiThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public static void postToMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public static void postDelayed(Runnable runnable, long delayMillis) {
		mainHandler.postDelayed(runnable, delayMillis);
	}

	public static void postDelayed(Runnable runnable, long delay, TimeUnit unit) {
		mainHandler.postDelayed(runnable, unit.toMillis(delay));
	}

	public static void removeCallbacks(Runnable runnable) {
		mainHandler.removeCallbacks(runnable);
	}

	/** Runs the work on a background thread after the delay. */
	public static ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
		return scheduler.schedule(wrap(runnable), delay, unit);
	}

	public static ScheduledFuture<?> runDelayed(Runnable runnable, long delay, TimeUnit unit) {
		return schedule(runnable, delay, unit);
	}

	// The scheduler has one thread: the work itself moves to the pool so that a long task
	// does not hold back the next timer.
	private static Runnable wrap(final Runnable runnable) {
		return new Runnable() {
			@Override
			public void run() {
				execute(runnable);
			}
		};
	}

	private static class NamedFactory implements ThreadFactory {
		private final String prefix;
		private final AtomicInteger count = new AtomicInteger();

		NamedFactory(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	}
}

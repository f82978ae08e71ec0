package com.zaltatro.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pool. Tasks run in submission order on up to one worker per
 * processor; idle workers end after a minute.
 */
public class TaskExecutor {

	private static volatile TaskExecutor instance;

	private final ThreadPoolExecutor executor;

	private TaskExecutor() {
		int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
		executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger count = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "TaskExecutor#" + count.getAndIncrement());
						thread.setDaemon(true);
						return thread;
					}
				});
		executor.allowCoreThreadTimeOut(true);
	}

	public static TaskExecutor getInstance() {
		if (instance == null) {
			synchronized (TaskExecutor.class) {
				if (instance == null) {
					instance = new TaskExecutor();
				}
			}
		}
		return instance;
	}

	public static TaskExecutor a() {
		return getInstance();
	}

	public ExecutorService getExecutorService() {
		return executor;
	}

	/** A null task is dropped. */
	public static void execute(Runnable task) {
		if (task != null) {
			getInstance().executor.execute(task);
		}
	}

	public static void a(Runnable task) {
		execute(task);
	}

	public static void runInBackground(Runnable task) {
		execute(task);
	}

	public static void runAsync(Runnable task) {
		execute(task);
	}

	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}

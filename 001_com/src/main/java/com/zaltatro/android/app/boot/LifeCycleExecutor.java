/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread named
 * BootLifeCycleThread at maximum Java thread priority. The one shared instance is created when the
 * class loads.
 */
package com.zaltatro.android.app.boot;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LifeCycleExecutor {
    
    private static LifeCycleExecutor instance = new LifeCycleExecutor();
    private ExecutorService executor;

    public LifeCycleExecutor(){
	executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
	    @Override
	    public Thread newThread(Runnable r) {
		Thread thread = new Thread(r);
		thread.setName("BootLifeCycleThread");
		thread.setPriority(Thread.MAX_PRIORITY);
		return thread;
	    }
	});
    }
    
    public static LifeCycleExecutor getInstance(){
	return instance;
    }
    
    public void execute(Runnable runnable){
	// If the executor has been shut down, the runnable is dropped without error instead of being
	// rejected.
	if(executor!=null&&!executor.isShutdown()){
	    executor.execute(runnable);
	}
    }

}

/*
 * Lazily created singleton that pairs a FIFO PriorityThreadPool with a Handler on the main looper.
 * executeDelayed either submits a task to the pool right away or posts a wrapper to the main
 * handler that submits it once the delay has passed. delayedTasks maps each still-waiting task to
 * its wrapper and is guarded by synchronizing on the map itself.
 */
package com.zaltatro.hw.app.breakin.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class TaskExecutor
{
    /**
     * volatile so double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile TaskExecutor instance;
    private static HashMap<Runnable, Runnable> delayedTasks = new HashMap();

    private volatile Handler mainHandler = new Handler(Looper.getMainLooper());

    // priority thread pool executor
    private ExecutorService executor = new PriorityThreadPool(true);

    public static TaskExecutor getInstance()
    {
        if (instance == null)
        {
            synchronized (TaskExecutor.class)
            {
                if (instance == null)
                {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    private static ExecutorService getExecutor()
    {
        return getInstance().executor;
    }

    public static Handler getMainHandler()
    {
        return getInstance().mainHandler;
    }

    public static void execute(Runnable task)
    {
        executeDelayed(task, 0);
    }


    /**
     * A null task, a negative delay or a shut-down pool is ignored without error. A delay of 0
     * submits immediately; a positive delay is in milliseconds, as Handler.postDelayed uses.
     */
    public static void executeDelayed(final Runnable task, long delay)
    {
        if (task == null)
        {
            return;
        }
        if (delay < 0)
        {
            return;
        }
        if (!getExecutor().isShutdown())
        {
            if (delay > 0)
            {
                Runnable delayRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The entry is removed before submitting, so the map holds only tasks
                        // still waiting on their timer.
                        synchronized (delayedTasks)
                        {
                            delayedTasks.remove(task);
                        }

                        executeNow(task);
                    }
                };

                synchronized (delayedTasks)
                {
                    delayedTasks.put(task, delayRunnable);
                }

                // Only the timer runs on the main looper; the task itself still runs on the pool.
                getMainHandler().postDelayed(delayRunnable, delay);
            }
            else
            {
                executeNow(task);
            }
        }
    }

    private static void executeNow(Runnable runnable)
    {
        getExecutor().execute(runnable);
    }
}

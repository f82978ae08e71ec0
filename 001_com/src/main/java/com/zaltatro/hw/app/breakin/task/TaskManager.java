/*
 * Serial queue that lets one AbstractTask be current at a time. enqueue assigns an id and appends;
 * if nothing is current, runNext polls the head and submits a PriorityAsyncTask wrapper through
 * TaskExecutor, whose onPostExecute starts the task. A task stays current until finishCurrent
 * advances to the next one, and clear drops both the queue and the current task.
 */
package com.zaltatro.hw.app.breakin.task;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager
{
    private static volatile TaskManager instance;
    private ArrayDeque<AbstractTask> pendingTasks = new ArrayDeque<AbstractTask>();
    /**
     * Non-null while a task is running or waiting for finishCurrent; enqueue starts work only when
     * this is null.
     */
    private AbstractTask currentTask;

    /**
     * Ids start at 1 and increase with each non-null enqueue.
     */
    private final AtomicInteger idGenerator = new AtomicInteger(1);

    public static TaskManager getInstance()
    {
        if (instance == null)
        {
            synchronized (TaskManager.class)
            {
                if (instance == null)
                {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * poll returns null on an empty deque, which leaves currentTask null so the next enqueue
     * starts at once.
     */
    private void runNext()
    {
        currentTask = pendingTasks.poll();
        if (currentTask != null)
        {
            if (DebugLog.isEnabled())
            {
                DebugLog.debug("BreakInTaskManager", "[BreakInTask]executing currentTask id = :" + currentTask.getId());
            }

            final AbstractTask task = currentTask;
            // The background step only logs; the task itself is started from onPostExecute.
            TaskExecutor.execute(new PriorityAsyncTask()
            {
                @Override
                public Object doInBackground()
                {
                    if (DebugLog.isEnabled())
                    {
                        DebugLog.debug("BreakInTaskManager", "[BreakInTask]doInBackground, the current thread id = " + Thread.currentThread().getId());
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Object o)
                {
                    // The task is captured when the wrapper is created; one that clear() dropped
                    // or a later task replaced meanwhile does not run.
                    if (task == currentTask)
                    {
                        task.execute();
                    }
                }

                @Override
                public void onError(Throwable throwable)
                {

                }
            });
        }
    }

    /**
     * A null task is ignored and consumes no id.
     */
    public void enqueue(AbstractTask task)
    {
        if (task == null)
        {
            if (DebugLog.isEnabled())
            {
                DebugLog.debug("BreakInTaskManager", "[BreakInTask] enqueue task is null");
            }
            return;
        }
        task.setId(idGenerator.getAndIncrement());

        if (DebugLog.isEnabled())
        {
            DebugLog.debug("BreakInTaskManager", "[BreakInTask]The task id = :" + task.getId());
        }
        pendingTasks.offer(task);
        if (DebugLog.isEnabled())
        {
            DebugLog.debug("BreakInTaskManager", "[BreakInTask]The pendingQueue size = :" + pendingTasks.size());
        }

        // Starts work only when idle; otherwise the task waits until finishCurrent reaches it.
        if (currentTask == null)
        {
            runNext();
        }
    }

    /**
     * Does not check which task calls it. It simply polls the next one, and with an empty queue it
     * leaves nothing current.
     */
    public void finishCurrent()
    {
        if (DebugLog.isEnabled())
        {
            DebugLog.debug("BreakInTaskManager", "[BreakInTask] finish pendingQueue size = " + pendingTasks.size());
        }

        runNext();
    }

    /**
     * After this, the next enqueue starts at once even if the old task's execute is still running.
     */
    public void clear()
    {
        if (DebugLog.isEnabled())
        {
            DebugLog.debug("BreakInTaskManager", "[BreakInTask] clear");
        }
        if (pendingTasks != null)
        {
            pendingTasks.clear();
        }
        currentTask = null;

    }
}

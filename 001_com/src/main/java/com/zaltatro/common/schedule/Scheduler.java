package com.zaltatro.common.schedule;

import android.os.SystemClock;

/**
 * 调度基类
 */
public class Scheduler {

    public interface TaskCallback {
        boolean handle(ScheduledTask task);
    }

	/**
	 * A gate admits one task at a time. Schedulers that share a gate are serialized with each
	 * other. It is only used under TaskQueue's lock, so it has no locking of its own.
	 */
	public final static class ExecutionGate {

        private boolean busy;

        final boolean tryEnter() {
            if (busy) {
                return false;
            }
            busy = true;
            return true;
        }

        final void exit() {
            busy = false;
        }
    }

	private final String name;

	private final TaskCallback callback;

    private final TaskQueue queue;

    private final ExecutionGate gate;

	int count;

	public Scheduler() {
        this(null, null);
	}

	public Scheduler(String name, TaskCallback callback) {
        this(name, callback, null);
    }

    public Scheduler(String name, TaskCallback callback, ExecutionGate gate) {
        this.name = name;
        this.callback = callback;

        // Every scheduler shares this one queue and its single loop thread.
        queue = ScheduleManager.getInstance().queue;
        this.gate = gate == null ? new ExecutionGate() : gate;
        count = 0;
    }

	/**
	 * A task's own Runnable takes precedence. Otherwise handleInstruction runs only when there is
	 * no callback or the callback returns false.
	 */
	public void dispatch(ScheduledTask task) {
		if (task.callback != null) {
			task.callback.run();
		} else if (callback == null || !callback.handle(task)) {
			handleInstruction(task);
		}
	}

	/**
	 * Subclasses may override this to receive tasks.
	 */
	public void handleInstruction(ScheduledTask task) {
	}

    final boolean tryAcquire() {
        return gate.tryEnter();
    }

    final void releaseGate() {
        gate.exit();
    }

	/**
	 * Returns a new ScheduledTask from the global pool. Only use this if you need to get a ScheduledTask with a callback Runnable.
	 * 
	 * @param callback
	 *            Runnable that will execute when the received is handled.
	 * 
	 * @return A ScheduledTask object from the global pool.
	 */
	private static ScheduledTask obtainTask(Runnable callback) {
        ScheduledTask m = ScheduledTask.obtain();
        m.callback = callback;
        return m;
	}

	/**
	 * Causes the Runnable r to be added to the scheduler.
	 * 
	 * @return Returns true if the Runnable was successfully placed in to the scheduler.
	 * 
	 * @see #handleInstruction
	 */
	public final boolean post(Runnable callback) {
		return enqueueDelayed(obtainTask(callback), 0);
	}

	/**
	 * 向调度队列投递一个调度
	 * @return  true if the task was successfully placed in to the queue.
	 */
	public final boolean enqueue(ScheduledTask task) {
		return enqueueDelayed(task, 0);
	}

	/**
	 * Enqueue a {@link ScheduledTask} to be processed with the given delay in milliseconds.
	 * 
	 * @return Returns true if the task was successfully placed in to the queue.
	 */
	public final boolean enqueueDelayed(ScheduledTask task, long delayMillis) {
		// Negative delays become 0, e.g. -500 runs as soon as possible.
		if (delayMillis < 0) {
			delayMillis = 0;
		}
		// Adds to the current uptime, so a zero delay is placed after tasks already due now, not
		// at the front.
		return enqueueAt(task, SystemClock.uptimeMillis() + delayMillis);
	}

	/**
	 * Enqueue a ScheduledTask to be processed at a specific time. There are no restrictions on the use of this method on threads that are not the
	 * receiver
	 * 
	 * @return Returns true if the task was successfully placed in to the queue. Returns false if there is no queue.
	 */
	public boolean enqueueAt(ScheduledTask task, long uptimeMillis) {
        TaskQueue queue = this.queue;
        if (queue == null) {
            return false;
        }
        return enqueueOn(queue, task, uptimeMillis);
	}

    private boolean enqueueOn(TaskQueue top, ScheduledTask task, long uptimeMillis) {
        // enqueue requires a target, and the target also binds the task to this scheduler's gate.
        task.target = this;
        return top.enqueue(task, uptimeMillis);
    }

}

/*
 * Runs the dispatch side of the scheduling system: a single background thread pulls ready tasks
 * from one shared TaskQueue and hands each, wrapped in a pooled TaskRunner, to TaskExecutor. A
 * worker runs the task's Scheduler.dispatch and then calls queue.finish, which releases that
 * scheduler's gate and recycles the task so the dispatch thread can hand out the scheduler's next
 * task. The instance is created on first getInstance through the holder class.
 */
package com.zaltatro.common.schedule;

import com.zaltatro.common.utils.TaskExecutor;

/**
 * 调度管理
 */
final class ScheduleManager {

	private static class ScheduleManagerHolder {
		static final ScheduleManager INSTANCE = new ScheduleManager();
	}

	static ScheduleManager getInstance() {
		return ScheduleManagerHolder.INSTANCE;
	}

    /**
     * Shared by every Scheduler, which reads it in its constructor; it is assigned before the
     * thread starts because loop reads it straight away.
     */
    final TaskQueue queue;

	private ScheduleManager() {
		this.queue = new TaskQueue();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, "ScheduleManager").start();
	}

	private void loop() {
		try {
			// Raises only this dispatch thread's priority; a failure is printed and the loop runs
			// anyway.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TaskQueue queue = this.queue;
		for (;;) {
			// Blocks until some task is due and its scheduler's gate has already been entered for
			// it.
			ScheduledTask task = queue.next();
			if (task != null) {
                post(TaskRunner.obtain(queue, task));
			} else {
				throw new RuntimeException("Should not happened !!!");
			}
		}
	}

    /**
     * Causes the Runnable task to be added to the job execute queue.
     * @param task
     */
    private void post(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }

	private static class TaskRunner implements Runnable {
        private TaskQueue queue;
        private ScheduledTask instruction;

        private TaskRunner nextInPool;

        private static TaskRunner sPool;

        private static int sPoolSize;

        /**
         * At most 30 idle runners are kept; a runner recycled beyond that is left to garbage
         * collection.
         */
        private static final int MAX_POOL_SIZE = 30;

		private static volatile boolean sToggle;

        /**
         * Pops the head of the free list under the class lock, or allocates when the list is
         * empty, then binds the queue and task.
         */
        static TaskRunner obtain(TaskQueue queue, ScheduledTask task) {
            synchronized (TaskRunner.class) {
                TaskRunner taskRunner;
                if (sPool != null) {
                    taskRunner = sPool;
                    sPool = taskRunner.nextInPool;
                    taskRunner.nextInPool = null;
                    sPoolSize--;
                } else {
                    taskRunner = new TaskRunner();
                }
                taskRunner.queue = queue;
                taskRunner.instruction = task;
                return taskRunner;
            }
        }

        void recycle() {
            this.queue = null;
            this.instruction = null;

            synchronized (TaskRunner.class) {
                if (sPoolSize < MAX_POOL_SIZE) {
                    nextInPool = sPool;
                    sPool = this;
                    sPoolSize++;
                }
            }
        }

        private void setPriority(int threadPriority) {
            try {
                android.os.Process.setThreadPriority(threadPriority);
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            // The worker thread takes the Scheduler's count field as its priority; the shown
            // Scheduler constructors set it to 0.
            int priority = instruction.target.count;//设置线程优先级
            setPriority(priority);
            boolean preToggle = sToggle;
            try {
                instruction.target.dispatch(instruction);
            } finally {
                sToggle = !preToggle;
                queue.finish(instruction);
                recycle();
                // Resets the worker thread to priority 0 after the task.
                setPriority(0);
            }
        }
    }
}

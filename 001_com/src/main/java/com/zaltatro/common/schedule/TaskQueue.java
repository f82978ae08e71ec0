/*
 * Holds pending tasks in a singly linked list ordered by due time and hands them to the dispatch
 * loop one at a time. A task is returned only if its Scheduler's gate can be entered, so each gate
 * has at most one task in flight. A due task whose gate is busy moves to a deferred list, which is
 * scanned first on every call to next. finish releases the gate and recycles the task, and both
 * enqueue and finish wake a waiting next through a separate lock object, while the list, deferred
 * list and blocked flag are guarded by this object's monitor.
 */
package com.zaltatro.common.schedule;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskQueue {

    private final Object lock = new Object();

    private ScheduledTask head;

    private List<ScheduledTask> deferred;

    private boolean blocked;
    /**
     * needsWake records a wake that arrives while next isn't waiting, so the following wait
     * returns at once instead of missing it.
     */
    private boolean needsWake;

    TaskQueue() {
    }

    private void wake() {
        synchronized (lock) {
            needsWake = true;
            lock.notify();
        }
    }

    /**
     * A timeout of 0 means poll again without waiting, a negative one means wait until woken, and
     * a positive one waits at most that many milliseconds. It runs outside this object's monitor
     * so enqueue and finish can proceed during the wait.
     */
    private void waitForNext(int nextPollTimeoutMillis) {
        if (nextPollTimeoutMillis == 0) {
            return;
        }

        synchronized (lock) {
            try {
                if (!needsWake) {
                    if (nextPollTimeoutMillis < 0) {
                        lock.wait();
                    } else {
                        lock.wait(nextPollTimeoutMillis);
                    }
                }
                needsWake = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not a pure check: a true result has already entered the gate, and the returned task holds it
     * until finish.
     */
    private boolean isReady(ScheduledTask task) {
        return task.target.tryAcquire();
    }

    private void markDispatched(ScheduledTask task) {
        task.target.releaseGate();
    }

    void finish(ScheduledTask task) {
        synchronized (this) {
            markDispatched(task);
            task.recycleUnchecked();//recycle instruction
            // Wakes next only if it is about to wait and a deferred task may now find its gate
            // free; a new earlier head is handled by enqueue.
            boolean needWakeNextTask = blocked && deferred != null && deferred.size() > 0;
            if (needWakeNextTask) {
                wake();
            }
        }
    }

    ScheduledTask next() {
        int nextPollTimeoutMillis = 0;
        for (;;) {
            waitForNext(nextPollTimeoutMillis);

            synchronized (this) {
                // 遍历延迟队列，查找可调度的任务
                if (deferred != null && deferred.size() > 0) {
                    Iterator<ScheduledTask> iter = deferred.iterator();
                    while (iter.hasNext()) {
                        ScheduledTask task = iter.next();
                        boolean ready = isReady(task);
                        if (ready) {
                            iter.remove();
                            blocked = false;
                            return task;
                        }
                    }
                }

                final long now = SystemClock.uptimeMillis();
                ScheduledTask task = head;
                if (task != null) {
                    // Still waiting until it becomes available.
                    long timeout = task.when - now;
                    // Example: a head due at now+250 gives a timeout of 250, so the loop waits up
                    // to 250 ms; a timeout of 0 or less takes the task.
                    if (timeout <= 0) {
                        head = task.next;
                        task.next = null;
                        task.markInUse();
                        blocked = false;
                        boolean ready = isReady(task);
                        if (ready) {
                            return task;
                        }
                        // 不可调度的，放入延迟队列
                        if (deferred == null) {
                            deferred = new ArrayList<ScheduledTask>();
                        }
                        deferred.add(task);
                        // Loops without waiting, so the next due task or another deferred one can
                        // be tried at once.
                        nextPollTimeoutMillis = 0;
                        continue;
                    } else {
                        // Clamped so a far-off due time doesn't overflow the int cast.
                        nextPollTimeoutMillis = (int) Math.min(timeout, Integer.MAX_VALUE);
                    }
                } else {
                    // Empty list: wait until enqueue or finish wakes the loop.
                    nextPollTimeoutMillis = -1;
                }

                // Set before leaving the monitor so enqueue and finish know that a wake is needed.
                blocked = true;
            }
        }
    }

    boolean enqueue(ScheduledTask task, long when) {
        if (task.target == null) {
            throw new IllegalArgumentException("Instruction must have a target.");
        }
        // recycleUnchecked leaves the in-use flag set until ScheduledTask.obtain clears it, so a
        // task must be obtained from the pool again before it can be re-enqueued.
        if (task.isInUse()) {
            throw new IllegalStateException(task + " This instruction is already in use.");
        }

        boolean needWake = false;
        synchronized (this) {
            task.markInUse();
            task.when = when;
            ScheduledTask p = head;
            // A task due before the current head, or with when 0, goes first; only then can the
            // wait need shortening, so only then is a wake sent, and only if next is waiting.
            if (p == null || when == 0 || when < p.when) {
                task.next = p;
                head = task;
                needWake = blocked;
            } else {
                ScheduledTask prev;
                for (;;) {
                    prev = p;
                    p = p.next;
                    // Stops at the first later task, so tasks with equal due times keep their
                    // insertion order.
                    if (p == null || when < p.when) {
                        break;
                    }
                }

                task.next = p; // invariant: p == prev.next
                prev.next = task;
            }

            if (needWake) {
                wake();
            }
        }

        return true;
    }

}

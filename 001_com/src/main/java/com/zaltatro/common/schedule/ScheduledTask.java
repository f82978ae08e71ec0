package com.zaltatro.common.schedule;

import android.os.Bundle;

/**
 * Defines a unit of work to be sent to a {@link Scheduler}.
 */
public class ScheduledTask {

	public int what;

	/**
	 * Arbitrary argument you can use to send a small integer to the target.
	 * 
	 * @see #obj
	 * @see #what
	 */
    public int arg1;

	/**
	 * Arbitrary argument you can use to send a small integer to the target.
	 * 
	 * @see #obj
	 * @see #what
	 */
    public int arg2;

	/**
	 * An arbitrary object to send to the target.
	 * 
	 * @see #arg1
	 * @see #arg2
	 */
    public Object obj;

	/**
	 * Optional runnable to execute. Do not set these directly; use the
	 * {@link Scheduler#post} family of methods to post runnables.
	 */
	Runnable callback;

	/**
	 * Bundle of data.
	 */
	Bundle data;

	/**
	 * Optional field indicating the scheduler that will handle this
	 * task. Note that this field will be set to null if the task
	 * is recycled.
	 */
	Scheduler target;

	/**
	 * Absolute time at which to schedule this task. The time base is
	 * {@link android.os.SystemClock#uptimeMillis}.
	 */
	long when;

	/** If set the task is in use. This flag is set when the ScheduledTask is enqueued and remains set while it is delivered and afterwards when it is recycled. */
    private static final int IN_USE = 1;

	// sometimes we store linked lists of these things
	ScheduledTask next;
    /**
     * Only the IN_USE bit is used. It is set while the task is queued, while it is delivered, and
     * while it sits in the pool.
     */
    int flags;


	private static final Object sPoolLock = new Object();

	private static ScheduledTask sPool;

	private static int sPoolSize = 0;

	private static boolean sEnabled = true;

	private static final int MAX_POOL_SIZE = 50;

	/**
	 * Reuses one of up to 50 pooled tasks and clears its in-use flag; a new task is created only
	 * when the pool is empty.
	 */
	public static ScheduledTask obtain() {
		synchronized (sPoolLock) {
            if (sPool != null) {
                ScheduledTask m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                sPoolSize--;
                return m;
            }
        }
		return new ScheduledTask();
	}

	/*package*/ void recycleUnchecked() {
	    // The task is marked in use before its fields are cleared, so enqueue rejects it until
	    // obtain hands it out again.
	    flags = IN_USE;
		what = 0;
		arg1 = 0;
		arg2 = 0;
		obj = null;
		when = 0;
		target = null;
		callback = null;
		data = null;

        synchronized (sPoolLock) {
            // With 50 tasks already pooled, this one is not kept and stays marked in use.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
	}

    boolean isInUse() {
        return ((flags & IN_USE) == IN_USE);
    }

    void markInUse() {
        flags |= IN_USE;
    }


}

/*
 * Runnable with a priority and a sequence number the pool stamps at submit.
 */
package com.zaltatro.hw.app.breakin.task;

public abstract class PriorityRunnable implements Runnable {
    public Priority priority = Priority.NORMAL;
    long sequence;
}

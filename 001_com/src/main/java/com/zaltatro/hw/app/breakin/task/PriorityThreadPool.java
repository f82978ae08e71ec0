/*
 * Thread pool whose work queue is a PriorityBlockingQueue ordered first by Priority and then by
 * submission sequence. Within a priority the order is first-in-first-out or last-in-first-out,
 * chosen in the constructor. execute stamps each PriorityRunnable with a process-wide counter
 * before queueing, and the comparators read that stamp. Runnables of any other type compare equal
 * to everything, so their order in the queue is not fixed.
 */
package com.zaltatro.hw.app.breakin.task;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityThreadPool extends ThreadPoolExecutor
{
    /**
     * The default core size equals the number of available processors.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Static, so sequences are unique across every pool in the process and never reused.
     */
    private static final AtomicLong taskCounter = new AtomicLong(0);
    private static final ThreadFactory threadFactory = new ThreadFactory()
    {
        // Thread names are numbered from 1 and shared by all pools that use this factory.
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable runnable)
        {
            return new Thread(runnable, "BreakInTaskThreadPoolExecutor#" + this.threadNumber.getAndIncrement());
        }

    };
    // Orders by priority, then by submission order (earlier first)
    private static final Comparator<Runnable> fifoComparator = new Comparator()
    {
        @Override
        public int compare(Object o, Object o1)
        {
            return this.comparePriority((Runnable) o, (Runnable) o1);
        }

        // HIGH (0) against LOW (2) gives -2, so HIGH runs first. At equal priority, sequences 5
        // and 7 give -2, so the earlier submission runs first.
        public int comparePriority(Runnable runnable, Runnable runnable1)
        {
            if ((runnable instanceof PriorityRunnable) && (runnable1 instanceof PriorityRunnable))
            {
                PriorityRunnable priorityRunnable = (PriorityRunnable) runnable;
                PriorityRunnable priorityRunnable1 = (PriorityRunnable) runnable1;
                int result = priorityRunnable.priority.ordinal() - priorityRunnable1.priority.ordinal();
                return result == 0 ? (int) (priorityRunnable.sequence - priorityRunnable1.sequence) : result;
            }

            return 0;
        }
    };
    // Orders by priority, then by submission order (later first)
    private static final Comparator<Runnable> lifoComparator = new Comparator()
    {
        @Override
        public int compare(Object o, Object o1)
        {
            return this.comparePriority((Runnable) o, (Runnable) o1);
        }

        // Same priority rule, but the difference is reversed: sequences 5 and 7 give 2, so the
        // later submission (7) runs first.
        public int comparePriority(Runnable runnable, Runnable runnable1)
        {
            if ((runnable instanceof PriorityRunnable) && (runnable1 instanceof PriorityRunnable))
            {
                PriorityRunnable priorityRunnable = (PriorityRunnable) runnable;
                PriorityRunnable priorityRunnable1 = (PriorityRunnable) runnable1;
                int result = priorityRunnable.priority.ordinal() - priorityRunnable1.priority.ordinal();
                return result == 0 ? (int) (priorityRunnable1.sequence - priorityRunnable.sequence) : result;
            }

            return 0;
        }
    };

    public PriorityThreadPool(boolean isFifo)
    {
        this(cpuCount, isFifo);
    }

    public PriorityThreadPool(int poolSize, boolean isFifo)
    {
        // A PriorityBlockingQueue grows as needed, so 128 is only its starting capacity, and tasks
        // beyond the core threads wait in it. Idle threads above core size time out after 60
        // seconds.
        this(poolSize, 128, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(128, isFifo ? fifoComparator : lifoComparator), threadFactory);
    }

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    /**
     * Stamps the sequence before super.execute so the comparator sees it when the task is queued;
     * resubmitting the same runnable gets a fresh number.
     */
    public void execute(Runnable runnable)
    {
        if (runnable instanceof PriorityRunnable)
        {
            ((PriorityRunnable) runnable).sequence = taskCounter.getAndIncrement();
        }
        super.execute(runnable);
    }
}

/*
 * On out-of-memory crashes, appends LeakWatcher's dump. When more than 200 threads are active, it
 * also appends the thread count, a per-prefix tally of thread names and, if DisplayUtils allows, a
 * full stack dump of every thread. buildThreadStats and dumpThreads each take their own
 * Thread.getAllStackTraces snapshot, so their thread sets can differ from each other and from
 * activeCount.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.monitor.leak.LeakWatcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.crash.CrashBean;

import java.util.Map;

public class ThreadCountAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    // AsyncTask, Binder, fifo, pool, RxIo, Thread, writeThread, other
    private static final String[] PREFIX = {"AsyncTas", "Binder", "fifo-", "pool-", "RxIo", "Thread", "writeThread"};
    /**
     * With seven prefixes this is 7, so the stats array has eight slots and the last one is the
     * catch-all.
     */
    private static final int OTHER = PREFIX.length; // last index

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        if (crashBean.contains("OutOfMemoryError")) {
            try {
                crashBean.append(LeakWatcher.getInstance().dump());
                // activeCount estimates only the current thread's group and its subgroups, while
                // the stats below cover every live thread.
                int threadCount = Thread.activeCount();
                if (threadCount > 200) {
                    crashBean.append(new StringBuilder().append("\nThread: ").append(threadCount).append("\n"));
                    crashBean.append(buildThreadStats());
                    if (DisplayUtils.shouldDumpThreads()) {
                        crashBean.append(dumpThreads());
                    }
                }
            } catch (OutOfMemoryError error) {
                // Building these strings under memory pressure can itself run out of memory; a
                // marker is recorded then instead of losing the report.
                crashBean.append("oom Opus!");
            }
        }
    }

    private StringBuilder buildThreadStats() {
        StringBuilder builder = new StringBuilder();
        Map<Thread, StackTraceElement[]> maps = Thread.getAllStackTraces();
        int[] threadStats = new int[OTHER + 1];
        // The first character picks the one prefix to test. A name whose first letter matches but
        // whose prefix doesn't, such as Alpha, is counted nowhere; empty names and names with
        // other first letters go to OTHER.
        for (Thread t : maps.keySet()) {
            String name = t.getName();
            if (TextUtils.isEmpty(name)) {
                threadStats[OTHER] += 1;
                continue;
            }
            switch (name.charAt(0)) {
                case 'A':
                    if (name.startsWith(PREFIX[0])) {
                        threadStats[0] += 1;
                    }
                    break;
                case 'B':
                    if (name.startsWith(PREFIX[1])) {
                        threadStats[1] += 1;
                    }
                    break;
                case 'f':
                    if (name.startsWith(PREFIX[2])) {
                        threadStats[2] += 1;
                    }
                    break;
                case 'p':
                    if (name.startsWith(PREFIX[3])) {
                        threadStats[3] += 1;
                    }
                    break;
                case 'R':
                    if (name.startsWith(PREFIX[4])) {
                        threadStats[4] += 1;
                    }
                    break;
                case 'T':
                    if (name.startsWith(PREFIX[5])) {
                        threadStats[5] += 1;
                    }
                    break;
                case 'w':
                    if (name.startsWith(PREFIX[6])) {
                        threadStats[6] += 1;
                    }
                    break;
                default:
                    threadStats[OTHER] += 1;
            }
        }
        // Output is eight counts separated by spaces, in PREFIX order and then other, e.g. 3 12 0
        // 40 2 5 1 150 followed by a newline.
        for (int us : threadStats) {
            builder.append(us).append(" ");
        }
        return builder.append("\n");
    }


    /** Every live thread's name, state and stack, one block per thread. */
    private static String dumpThreads() {
        StringBuilder sb = new StringBuilder("\n");
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // Each block follows thread-dump style: the quoted name and state, then every frame
            // indented after at.
            sb.append('"').append(thread.getName()).append("\" ").append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                sb.append("    at ").append(element).append('\n');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}

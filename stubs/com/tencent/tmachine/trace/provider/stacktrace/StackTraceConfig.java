// Stand-in for the stack tracing settings of Tencent's tmachine trace SDK, which no registry serves: only the members this app calls.
package com.tencent.tmachine.trace.provider.stacktrace;

/**
 * How StackTraceMonitor samples a thread.
 */
public class StackTraceConfig {

    /** Frames kept of each sample when the full stack is not collected. */
    static final int TOP_FRAMES = 16;

    private long traceInterval = 20L;

    private boolean enableFullStackCollect = false;

    /** Milliseconds between two samples of a traced thread. */
    public long getTraceInterval() {
        return traceInterval;
    }

    /** Whether each sample keeps the whole stack, rather than its top frames only. */
    public boolean isEnableFullStackCollect() {
        return enableFullStackCollect;
    }

    public StackTraceConfig setEnableFullStackCollect(boolean enable) {
        enableFullStackCollect = enable;
        return this;
    }
}

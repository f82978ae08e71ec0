// Stand-in for the looper listener of Tencent's tmachine trace SDK, which no registry serves: only the members this app calls.
package com.tencent.tmachine.trace.looper.listeners;

/**
 * Told when the main looper begins and ends dispatching each message.
 */
public interface ILooperListener {

    /** Only a valid listener is told of dispatches. */
    boolean isValid();

    /** @param log the looper's "&gt;&gt;&gt;&gt;&gt; Dispatching" line */
    void onDispatchBegin(String log);

    /** @param log the looper's "&lt;&lt;&lt;&lt;&lt; Finished" line; the times are System.nanoTime() values */
    void onDispatchEnd(String log, long beginNs, long endNs);
}

// Stand-in for a method link of Tencent's tmachine trace SDK, which no registry serves: only the members this app calls.
package com.tencent.tmachine.trace.provider.stacktrace;

import java.util.List;

/**
 * One stack seen in a dump, innermost frame first, with how long the traced thread stood in it.
 */
public class StackLink {

    public final List<String> link;

    private final long costMs;

    public StackLink(List<String> link, long costMs) {
        this.link = link;
        this.costMs = costMs;
    }

    /** Milliseconds the thread was seen in this stack within the dumped window. */
    public long costTime() {
        return costMs;
    }
}

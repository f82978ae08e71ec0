// Stand-in for the ART method-hook engine that installs a hook dex's hooks (native method hooking, which no served package does): installs no hook, so no thread creation is ever reported.
package com.zaltatro.common.app.monitor.hook;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class HookMain {
    private HookMain() {
    }

    /**
     * Installs the hooks that the hook dex's class loader holds over the original class loader's
     * classes. The returned queue receives the names of the threads the hooks see created.
     */
    public static Queue<String> load(ClassLoader hookClassLoader, ClassLoader originClassLoader) {
        return new ConcurrentLinkedQueue<String>();
    }
}

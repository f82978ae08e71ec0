// Stand-in for the looper monitor of Tencent's tmachine trace SDK, which no registry serves: only the members this app calls.
// It watches the main looper through its message logging, and hands each line on to a printer that was set before it.
package com.tencent.tmachine.trace.looper.monitor;

import android.os.Looper;
import android.util.Printer;

import com.tencent.tmachine.trace.looper.listeners.ILooperListener;

import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners when the main looper begins and ends each message.
 */
public final class LooperMonitor {

    private static final CopyOnWriteArrayList<ILooperListener> LISTENERS = new CopyOnWriteArrayList<>();

    private static DispatchPrinter printer;

    private LooperMonitor() {
    }

    public static void register(ILooperListener listener) {
        LISTENERS.addIfAbsent(listener);
        install();
    }

    public static void unregister(ILooperListener listener) {
        LISTENERS.remove(listener);
    }

    private static synchronized void install() {
        Looper looper = Looper.getMainLooper();
        if (printer != null && printer == currentPrinter(looper)) {
            return;
        }
        printer = new DispatchPrinter(currentPrinter(looper));
        looper.setMessageLogging(printer);
    }

    /** The printer set on the looper now; Looper offers no getter, so it is read from its field. */
    private static Printer currentPrinter(Looper looper) {
        try {
            Field field = Looper.class.getDeclaredField("mLogging");
            field.setAccessible(true);
            return (Printer) field.get(looper);
        } catch (Exception e) {
            return null;
        }
    }

    private static final class DispatchPrinter implements Printer {
        private final Printer origin;
        private long beginNs;

        DispatchPrinter(Printer origin) {
            this.origin = origin;
        }

        @Override
        public void println(String x) {
            if (origin != null) {
                origin.println(x);
            }
            if (x.startsWith(">>>>> Dispatching")) {
                beginNs = System.nanoTime();
                for (ILooperListener listener : LISTENERS) {
                    if (listener.isValid()) {
                        listener.onDispatchBegin(x);
                    }
                }
            } else if (x.startsWith("<<<<< Finished")) {
                long endNs = System.nanoTime();
                for (ILooperListener listener : LISTENERS) {
                    if (listener.isValid()) {
                        listener.onDispatchEnd(x, beginNs, endNs);
                    }
                }
            }
        }
    }
}

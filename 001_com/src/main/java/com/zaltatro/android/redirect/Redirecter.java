package com.zaltatro.android.redirect;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the tail of what this process writes to System.out and System.err, for crash reports.
 * start puts a copying stream in front of each; everything still reaches the original stream.
 */
public final class Redirecter {

    /** How many of the latest bytes of each stream are kept. */
    private static final int TAIL_BYTES = 8 * 1024;

    private static final Tail STDOUT = new Tail();
    private static final Tail STDERR = new Tail();
    private static boolean started;

    private Redirecter() {
    }

    /** Starts keeping both streams' output; later calls change nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        System.setOut(new PrintStream(new CopyingStream(System.out, STDOUT), true));
        System.setErr(new PrintStream(new CopyingStream(System.err, STDERR), true));
    }

    /**
     * The kept standard output of this process. channel names the process that asks (1 the
     * foreground process, 2 another one); each process keeps its own output.
     */
    public static String getStdout(int channel) {
        return STDOUT.text();
    }

    /** The kept standard error output of this process; channel as for getStdout. */
    public static String getStderr(int channel) {
        return STDERR.text();
    }

    /** How many file descriptors this process has open; -1 when the system does not tell. */
    public static int getFdCount() {
        String[] fds = new File("/proc/self/fd").list();
        return fds == null ? -1 : fds.length;
    }

    /** The last TAIL_BYTES bytes written, in a ring. */
    private static final class Tail {
        private final byte[] ring = new byte[TAIL_BYTES];
        private int next;
        private boolean full;

        synchronized void add(int b) {
            ring[next] = (byte) b;
            next = (next + 1) % ring.length;
            if (next == 0) {
                full = true;
            }
        }

        synchronized String text() {
            if (!full) {
                return new String(ring, 0, next, StandardCharsets.UTF_8);
            }
            byte[] ordered = new byte[ring.length];
            System.arraycopy(ring, next, ordered, 0, ring.length - next);
            System.arraycopy(ring, 0, ordered, ring.length - next, next);
            return new String(ordered, StandardCharsets.UTF_8);
        }
    }

    /** Writes through to the original stream and into the tail. */
    private static final class CopyingStream extends OutputStream {
        private final OutputStream original;
        private final Tail tail;

        CopyingStream(OutputStream original, Tail tail) {
            this.original = original;
            this.tail = tail;
        }

        @Override
        public void write(int b) throws IOException {
            original.write(b);
            tail.add(b);
        }

        @Override
        public void flush() throws IOException {
            original.flush();
        }
    }
}

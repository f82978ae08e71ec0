// Stand-in for the stack tracing of Tencent's tmachine trace SDK (a native method tracer), which no registry serves: only the
// members this app calls. Instead of hooking the runtime it samples the traced thread's Java stack at the configured interval.
package com.tencent.tmachine.trace.provider.stacktrace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Samples the stacks of traced threads and dumps the stacks of a recent window to a file.
 */
public final class StackTraceMonitor {

    /** How far back the samples of a thread are kept. */
    private static final long KEEP_MS = 30_000L;

    private static final String LINK_HEAD = "#link ";

    private static volatile StackTraceConfig config;

    private static final Map<Thread, Sampler> SAMPLERS = new ConcurrentHashMap<>();

    private StackTraceMonitor() {
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static synchronized void init(StackTraceConfig stackTraceConfig) {
        if (config == null) {
            config = stackTraceConfig;
        }
    }

    public static StackTraceConfig getStackTraceConfig() {
        return config;
    }

    /** Starts sampling the thread, once; needs init first. */
    public static synchronized void startStackTracing(Thread thread) {
        if (config == null || SAMPLERS.containsKey(thread)) {
            return;
        }
        Sampler sampler = new Sampler(thread, config);
        SAMPLERS.put(thread, sampler);
        sampler.start();
    }

    /**
     * Writes the stacks that the thread stood in during the last durationMs to path, each with its time, longest first;
     * stacks seen for less than consumeThresholdMs are left out. False when the thread is not traced or the file can't
     * be written.
     */
    public static boolean dumpStackTracing(Thread thread, String path, long durationMs, long consumeThresholdMs) {
        Sampler sampler = SAMPLERS.get(thread);
        if (sampler == null || durationMs <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        Map<List<String>, Long> costs = new LinkedHashMap<>();
        for (Segment segment : sampler.snapshot()) {
            long begin = Math.max(segment.beginMs, now - durationMs);
            long end = segment.endMs + sampler.intervalMs;
            if (end <= begin) {
                continue;
            }
            Long cost = costs.get(segment.frames);
            costs.put(segment.frames, (cost == null ? 0L : cost) + end - begin);
        }
        List<StackLink> links = new ArrayList<>();
        for (Map.Entry<List<String>, Long> entry : costs.entrySet()) {
            if (entry.getValue() >= consumeThresholdMs) {
                links.add(new StackLink(entry.getKey(), entry.getValue()));
            }
        }
        Collections.sort(links, (a, b) -> Long.compare(b.costTime(), a.costTime()));
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            for (StackLink link : links) {
                writer.write(LINK_HEAD + link.costTime());
                writer.newLine();
                for (String frame : link.link) {
                    writer.write(frame);
                    writer.newLine();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads back the links that dumpStackTracing wrote, longest first; null when the file can't be read. */
    public static List<StackLink> getStackLinkList(String path) {
        List<StackLink> links = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            List<String> frames = null;
            long cost = 0L;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(LINK_HEAD)) {
                    if (frames != null) {
                        links.add(new StackLink(frames, cost));
                    }
                    frames = new ArrayList<>();
                    cost = Long.parseLong(line.substring(LINK_HEAD.length()).trim());
                } else if (frames != null) {
                    frames.add(line);
                }
            }
            if (frames != null) {
                links.add(new StackLink(frames, cost));
            }
            return links;
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    /** A stretch of time in which every sample of the thread showed the same stack. */
    private static final class Segment {
        final List<String> frames;
        final long beginMs;
        volatile long endMs;

        Segment(List<String> frames, long beginMs) {
            this.frames = frames;
            this.beginMs = beginMs;
            this.endMs = beginMs;
        }
    }

    private static final class Sampler extends Thread {
        private final Thread target;
        private final long intervalMs;
        private final boolean fullStack;
        private final ArrayDeque<Segment> segments = new ArrayDeque<>();

        Sampler(Thread target, StackTraceConfig config) {
            super("StackTraceMonitor-" + target.getName());
            setDaemon(true);
            this.target = target;
            this.intervalMs = Math.max(1L, config.getTraceInterval());
            this.fullStack = config.isEnableFullStackCollect();
        }

        @Override
        public void run() {
            while (target.isAlive()) {
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    return;
                }
                sample();
            }
            SAMPLERS.remove(target);
        }

        private void sample() {
            StackTraceElement[] stack = target.getStackTrace();
            int size = fullStack ? stack.length : Math.min(stack.length, StackTraceConfig.TOP_FRAMES);
            String[] frames = new String[size];
            for (int i = 0; i < size; i++) {
                frames[i] = stack[i].toString();
            }
            List<String> list = Collections.unmodifiableList(Arrays.asList(frames));
            long now = System.currentTimeMillis();
            synchronized (segments) {
                Segment last = segments.peekLast();
                if (last != null && last.frames.equals(list) && now - last.endMs <= 2 * intervalMs) {
                    last.endMs = now;
                } else {
                    segments.addLast(new Segment(list, now));
                }
                Iterator<Segment> it = segments.iterator();
                while (it.hasNext() && it.next().endMs < now - KEEP_MS) {
                    it.remove();
                }
            }
        }

        List<Segment> snapshot() {
            synchronized (segments) {
                return new ArrayList<>(segments);
            }
        }
    }
}

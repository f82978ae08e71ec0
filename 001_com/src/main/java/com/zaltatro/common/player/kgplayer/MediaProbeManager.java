/*
 * Runs media probes of opened stream handles one at a time on a background worker, waiting at most
 * two seconds per call. probe submits a ProbeTask under the manager's lock and blocks on its
 * Future. On timeout it cancels the task and installs a fresh executor, so a hung probe does not
 * hold up later ones. The executor field is read and replaced only under that lock.
 */
package com.zaltatro.common.player.kgplayer;

import com.zaltatro.common.player.kugouplayer.MediaProbe;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MediaProbeManager {

    private static volatile MediaProbeManager instance = null;
    private ExecutorService executor = null;

    /**
     * Queued tasks returned by shutdownNow are the FutureTasks that submit handed out, so
     * re-running them on the new pool still completes the futures their callers wait on. Core 0,
     * max 1 and an unbounded queue mean at most one thread, which exits after 500 ms idle.
     */
    private synchronized void resetExecutor() {
        List<Runnable> pending = null;
        if (executor != null) {
            try {
                pending = executor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        executor = new ThreadPoolExecutor(0, 1, 500, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        if (pending != null) {
            for (Runnable r : pending) {
                executor.execute(r);
            }
        }
    }

    private MediaProbeManager() {
        resetExecutor();
    }

    public static MediaProbeManager getInstance() {
        if (instance == null) {
            synchronized (MediaProbeManager.class) {
                if (instance == null) {
                    instance = new MediaProbeManager();
                }
            }
        }
        return instance;
    }

    public MediaProbe probe(long handle) {
        Future<MediaProbe> future = null;
        ProbeTask probeTask = new ProbeTask(handle);
        ExecutorService current = null;
        try {
            synchronized (this) {
                current = executor;
                future = (Future<MediaProbe>) current.submit(probeTask);
            }
            // Returns null after 2000 ms without a result, or on any other failure.
            return future.get(2000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            synchronized (this) {
                // Only the first caller to time out on a given executor replaces it. A second
                // caller that timed out on the same one finds it already swapped and leaves the
                // new one alone.
                if (executor == current) {
                    resetExecutor();
                }
            }
            e.printStackTrace();
        } catch (Exception e) {
            future.cancel(true);
            e.printStackTrace();
        }
        return null;
    }

    class ProbeTask implements Callable<MediaProbe> {
        private long handle = 0;

        public ProbeTask(long handle) {
            this.handle = handle;
        }

        @Override
        public MediaProbe call() throws Exception {
            return probeMedia();
        }

        public MediaProbe probeMedia() throws Exception {
            DebugLog.debug(TAG, "start call ...");

            // The whole probe is this construction, and it runs on the worker thread.
            MediaProbe mediaProbe = new MediaProbe(handle);
            DebugLog.debug(TAG, "end call ...");
            return mediaProbe;
        }
    }

    private static final String TAG = "StreamMediaProbeGetter";
}

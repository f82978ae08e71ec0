package com.zaltatro.framework.match;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.common.entity.LocalMusic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one-key match of the local songs: one MatchTask a song, run one after another on a worker
 * thread while matching is started and not paused. After each song the listeners hear, on the main
 * thread, how many songs are done of all of them. Pausing keeps the progress; stopping ends the run,
 * and clearMatchState then starts the counts over.
 */
public class MatchManager {

    /** The counts of the current run. */
    public static class MatchState {
        private int doneCount;
        private int matchedCount;

        public int getMatchedCount() {
            return matchedCount;
        }
    }

    private static volatile MatchManager instance;

    private final List<MatchListener> listeners = new CopyOnWriteArrayList<>();
    private final List<MatchTask> tasks = new ArrayList<>();
    private final MatchState state = new MatchState();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private volatile boolean paused;

    public static MatchManager getInstance() {
        if (instance == null) {
            synchronized (MatchManager.class) {
                if (instance == null) {
                    instance = new MatchManager();
                }
            }
        }
        return instance;
    }

    private MatchManager() {
    }

    /** One task a song, in the list's order; null entries are skipped. */
    public static ArrayList<MatchTask> createMatchTasks(ArrayList<LocalMusic> musics) {
        ArrayList<MatchTask> result = new ArrayList<>();
        if (musics != null) {
            for (LocalMusic music : musics) {
                if (music != null) {
                    result.add(new MatchTask(music));
                }
            }
        }
        return result;
    }

    public void addListener(MatchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MatchListener listener) {
        listeners.remove(listener);
    }

    public boolean hasListener(MatchListener listener) {
        return listener != null && listeners.contains(listener);
    }

    /** Tasks set while matching runs are taken up at once. */
    public void setMatchTasks(List<MatchTask> matchTasks) {
        synchronized (tasks) {
            tasks.clear();
            if (matchTasks != null) {
                tasks.addAll(matchTasks);
            }
        }
        scheduleRun();
    }

    public void clearMatchTasks() {
        synchronized (tasks) {
            tasks.clear();
        }
    }

    public MatchState getMatchState() {
        return state;
    }

    public void startMatching() {
        running = true;
        paused = false;
        scheduleRun();
    }

    public void pauseMatching() {
        paused = true;
    }

    public void resumeMatching() {
        paused = false;
        scheduleRun();
    }

    public void stopMatching() {
        running = false;
        paused = false;
    }

    public void clearMatchState() {
        synchronized (tasks) {
            state.doneCount = 0;
            state.matchedCount = 0;
        }
    }

    /** Tells the listeners the current progress, as after a song. */
    public void refreshMatchState() {
        notifyProgress(0);
    }

    private void scheduleRun() {
        if (running && !paused) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    runTasks();
                }
            });
        }
    }

    /** Runs the tasks not run yet, one by one, until none is left or matching pauses or stops. */
    private void runTasks() {
        while (running && !paused) {
            MatchTask next = null;
            synchronized (tasks) {
                for (MatchTask task : tasks) {
                    if (task.getState() == 0) {
                        next = task;
                        break;
                    }
                }
            }
            if (next == null) {
                return;
            }
            next.execute();
            synchronized (tasks) {
                if (!tasks.contains(next)) {
                    continue;
                }
                state.doneCount++;
                if (next.isMatched()) {
                    state.matchedCount++;
                }
            }
            notifyProgress(next.getState());
        }
    }

    private void notifyProgress(final int result) {
        final int done;
        final int total;
        synchronized (tasks) {
            done = state.doneCount;
            total = tasks.size();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MatchListener listener : listeners) {
                    listener.onMatchProgress(done, total, result);
                }
            }
        });
    }
}

package com.zaltatro.framework.router.listener;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a caller the implementation of a listener interface that another module holds, so that the
 * caller needs no compile-time link to it. Each known interface names the class of its
 * implementation, whose static getInstance() gives the instance. An interface with no
 * implementation in this app, or whose implementation has no instance yet, gives null.
 */
public class ListenerRouter {

    private static final String TAG = "ListenerRouter";
    private static volatile ListenerRouter instance;

    /** The implementing classes that this app holds, by interface name. */
    private final Map<String, String> implementations = new HashMap<>();

    private ListenerRouter() {
        implementations.put("com.zaltatro.android.mymusic.localmusic.SongActionListener",
                "com.zaltatro.android.mymusic.localmusic.SimilarSongsPlayer");
        implementations.put("com.zaltatro.android.app.ForegroundStateProvider",
                "com.zaltatro.android.app.AppForegroundTracker");
        implementations.put("com.zaltatro.android.download.DownloadStateListener",
                "com.zaltatro.android.download.DownloadManager");
    }

    public static ListenerRouter getInstance() {
        if (instance == null) {
            synchronized (ListenerRouter.class) {
                if (instance == null) {
                    instance = new ListenerRouter();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getListener(Class<T> type) {
        String className = implementations.get(type.getName());
        if (className == null) {
            DebugLog.log(TAG, "no implementation of " + type.getName());
            return null;
        }
        try {
            Object listener = Class.forName(className).getMethod("getInstance").invoke(null);
            return type.isInstance(listener) ? (T) listener : null;
        } catch (Exception e) {
            DebugLog.log(TAG, "implementation of " + type.getName() + " is not in this app");
            return null;
        }
    }
}

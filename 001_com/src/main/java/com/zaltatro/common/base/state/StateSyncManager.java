package com.zaltatro.common.base.state;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.fxdialog.data.FollowDataSource;

/**
 * Brings the follow state (the followed anchors and their counts) up to date. syncNow reloads at
 * once; syncLater queues the reload on the main thread, so it runs after the page has finished
 * what it is doing (coming back from the background). The flag is the follow flag that the posted
 * count event carries.
 */
public class StateSyncManager {

    private static final StateSyncManager INSTANCE = new StateSyncManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private StateSyncManager() {
    }

    public static StateSyncManager getInstance() {
        return INSTANCE;
    }

    public void syncNow(boolean sync) {
        FollowDataSource.refresh(sync);
    }

    public void syncLater(final boolean sync) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncNow(sync);
            }
        });
    }
}

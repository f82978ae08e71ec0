package com.zaltatro.android.app.player.domain.queue;

import android.content.Context;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The player page's copy of the play queue. It is marked dirty when the queue changed and read
 * again from the service on the next refresh.
 */
public class QueueManager {

    private static volatile QueueManager instance;

    private volatile boolean dirty = true;
    private KGMusicWrapper[] queue = new KGMusicWrapper[0];
    private int position = -1;

    private QueueManager() {
    }

    public static QueueManager getInstance(Context context) {
        if (instance == null) {
            synchronized (QueueManager.class) {
                if (instance == null) {
                    instance = new QueueManager();
                }
            }
        }
        return instance;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Reads the playing position again, and the queue too when it was marked dirty. */
    public void refresh() {
        if (dirty) {
            KGMusicWrapper[] current = PlaybackServiceUtil.getQueue();
            queue = current != null ? current : new KGMusicWrapper[0];
            dirty = false;
        }
        position = PlaybackServiceUtil.getQueuePosition();
    }
}

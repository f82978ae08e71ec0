package com.zaltatro.android.download.event;

import com.zaltatro.android.common.entity.DownloadTask;

import java.util.HashMap;

/**
 * Posted after a purchase was synced to the download tasks it paid for (by file id).
 */
public class BuyEvent {

    private final HashMap<Long, DownloadTask> tasks;

    public BuyEvent(HashMap<Long, DownloadTask> tasks) {
        this.tasks = tasks;
    }
}

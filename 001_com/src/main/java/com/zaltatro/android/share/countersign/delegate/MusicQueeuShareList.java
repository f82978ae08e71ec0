package com.zaltatro.android.share.countersign.delegate;

import com.zaltatro.framework.share.entity.ShareList;

/**
 * The play queue shared as a list: besides the list's fields it carries the queue that the share
 * screen was opened with and the song ids the countersign request returned.
 */
public class MusicQueeuShareList extends ShareList {

    private Object queue;
    private String ids;

    /** The queue the share screen hands over. */
    public void setExtra(Object extra) {
        this.queue = extra;
    }

    public Object getQueue() {
        return queue;
    }

    public String getIds() {
        return ids;
    }
}

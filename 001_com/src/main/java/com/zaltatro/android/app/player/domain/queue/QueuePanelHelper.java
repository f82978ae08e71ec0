package com.zaltatro.android.app.player.domain.queue;

import android.content.Context;

import com.zaltatro.android.share.countersign.event.PlaylistShowEvent;

import de.greenrobot.event.EventBus;

/**
 * Opens the play queue panel over the player page, as the page's playlist button does; it may be
 * asked to open at the playing song.
 */
public class QueuePanelHelper {

    private static volatile QueuePanelHelper instance;

    private boolean scrollToCurrent;

    private QueuePanelHelper() {
    }

    public static QueuePanelHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (QueuePanelHelper.class) {
                if (instance == null) {
                    instance = new QueuePanelHelper();
                }
            }
        }
        return instance;
    }

    public void setScrollToCurrent(boolean scrollToCurrent) {
        this.scrollToCurrent = scrollToCurrent;
    }

    public void show() {
        EventBus.getDefault().post(new PlaylistShowEvent());
    }
}

package com.zaltatro.android.mymusic;

import com.zaltatro.android.musiccloud.MusicCloudRefreshEvent;
import com.zaltatro.android.musiccloud.bean.CloudChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells the "my music" screens that the playing song's cloud state changed: the cloud's files
 * changed, and when the song reached the cloud its lists reload.
 */
public class MyMusicNotifier {

    private MyMusicNotifier() {
    }

    public static void onCloudChanged(boolean inCloud) {
        EventBus.getDefault().post(new CloudChangedEvent());
        if (inCloud) {
            EventBus.getDefault().post(new MusicCloudRefreshEvent());
        }
    }
}

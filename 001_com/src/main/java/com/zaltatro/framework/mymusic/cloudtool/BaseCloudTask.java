package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.common.settings.CommonSettingPrefs;

/**
 * A playlist change to send to the cloud, or a sync with it, run by CloudTaskDispatcher. It
 * keeps the id of the user it was made for.
 */
public abstract class BaseCloudTask implements Runnable {

    /** The dispatcher's task type of a sync with the cloud. */
    private static final int TYPE_SYNC = 0;

    protected long userId;

    /**
     * The cloud did not take the change as the local lists expected, so they may be behind it:
     * the stored list version is dropped, which makes the next sync merge every list, and that
     * sync is queued after the tasks already waiting.
     */
    protected void resync() {
        CommonSettingPrefs.getInstance().setLovePlaylistVer(0);
        CloudTaskDispatcher.getInstance().dispatch(TYPE_SYNC, new CloudSyncThread(false, true));
    }
}

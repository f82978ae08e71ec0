/*
 * Delegate task for a CloudPlaylistFeesTask. After the base class applies fetched songs to an
 * item, it copies the playable value from the item's song onto the item's KGSong value, but only
 * when the cloud task asks for playable syncing.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.framework.musicfees.CloudPlaylistFeesTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;

import java.util.List;

public class CloudPlaylistDownloadTask extends DelegateTaskBase {
    private CloudPlaylistFeesTask cloudTask;

    public CloudPlaylistDownloadTask(CloudPlaylistFeesTask task) {
        super(task);
        this.cloudTask = task;
    }

    @Override
    public void applySongs(FeeTaskItem<?> item, List<FeeSong> songs) {
        super.applySongs(item, songs);
        setSongValue(item);
    }

    /**
     * The cast assumes that the item's value is a KGSong whenever syncing is on; any other value
     * type throws ClassCastException.
     */
    private void setSongValue(FeeTaskItem<?> item) {
        // The playable value is read before the sync check, so item.getSong() must be non-null
        // even when syncing is off.
        int playAble = item.getSong().getPlayable();
        if (cloudTask.needSyncPlayable()) {
            ((KGSong) item.getValue()).setPlayable(playAble);
        }
    }
}

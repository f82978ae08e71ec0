/*
 * Extends the playback statistics task so that, after the base class builds its key-value list, up
 * to three entries are replaced: ivar1 with the quality label, ivar3 with the content type name,
 * and ivar2 with the measured play time when the record is a TimedPlaybackRecord. The chainable
 * setters only take effect if they are called before assembleKeyValueList runs.
 */
package com.zaltatro.android.app.fanxing.spv.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.framework.statistics.easytrace.entity.PlaybackRecord;
import com.zaltatro.framework.statistics.easytrace.task.PlaybackTask;

public class PlaybackKeyValueTask extends PlaybackTask {

    private String entityId = null;
    private String typeName = null;

    public PlaybackKeyValueTask(Context context, PlaybackRecord playbackRecord) {
        super(context, playbackRecord);
    }

    public PlaybackKeyValueTask setEntity(SoundQuality entity) {

        if (entity != null)
            entityId = entity.getLabel();

        return this;
    }

    public PlaybackKeyValueTask setType(int type) {
        typeName = ShortVideoUtils.getTypeName(type);
        return this;
    }

    @Override
    protected void assembleKeyValueList() {

        super.assembleKeyValueList();

        if (!TextUtils.isEmpty(entityId)) {

            // Entries already under this key are removed first, so the list ends with one value
            // for it rather than two.
            ShortVideoUtils.removeEvents("ivar1", mKeyValueList);
            mKeyValueList.add("ivar1", entityId);
        }

        if (!TextUtils.isEmpty(typeName)) {

            ShortVideoUtils.removeEvents("ivar3", mKeyValueList);
            mKeyValueList.add("ivar3", typeName);
        }

        if (this.record != null && this.record instanceof TimedPlaybackRecord) {

            long playDuration = ((TimedPlaybackRecord) this.record).getPlayDuration();

            // A zero or negative duration leaves whatever ivar2 the base class wrote.
            if (playDuration > 0) {
                ShortVideoUtils.removeEvents("ivar2", mKeyValueList);
                mKeyValueList.add("ivar2", playDuration);
            }
        }
    }
}

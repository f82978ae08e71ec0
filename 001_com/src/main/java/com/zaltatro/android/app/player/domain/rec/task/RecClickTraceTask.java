package com.zaltatro.android.app.player.domain.rec.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The trace of a click on an entry of the player's recommend panel: the song that plays (hash and
 * name), the entry's place as source and the clicked entry's id.
 */
public class RecClickTraceTask extends EasyTraceTask {

    public RecClickTraceTask(Context context, TraceEvent item, String hash, String songName,
                             String source, String id) {
        super(context, item);
        this.svar1 = hash;
        this.svar2 = songName;
        this.source = source;
        this.ivar1 = id;
    }

    public RecClickTraceTask(Context context, TraceEvent item, String hash, String songName,
                             String source, int id) {
        this(context, item, hash, songName, source, String.valueOf(id));
    }
}

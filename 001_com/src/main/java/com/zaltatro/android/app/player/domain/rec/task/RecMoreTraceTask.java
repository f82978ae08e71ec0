package com.zaltatro.android.app.player.domain.rec.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The trace of a "more" click in the player's recommend panel: the song that plays (hash and
 * name) and the section as source.
 */
public class RecMoreTraceTask extends EasyTraceTask {

    public RecMoreTraceTask(Context context, TraceEvent item, String hash, String songName, String source) {
        super(context, item);
        this.svar1 = hash;
        this.svar2 = songName;
        this.source = source;
    }
}

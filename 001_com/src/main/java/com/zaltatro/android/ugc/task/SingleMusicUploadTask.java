package com.zaltatro.android.ugc.task;

import com.zaltatro.android.ugc.enity.UgcMusic;

/**
 * The upload of one song.
 */
public class SingleMusicUploadTask extends UgcTask {

    public SingleMusicUploadTask(UgcMusic music) {
        super(UgcTaskType.SingleMusic, music);
    }
}

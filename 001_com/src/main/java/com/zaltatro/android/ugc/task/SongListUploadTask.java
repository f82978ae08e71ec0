package com.zaltatro.android.ugc.task;

import com.zaltatro.android.ugc.enity.UgcSongList;

/**
 * The upload of a song list.
 */
public class SongListUploadTask extends UgcTask {

    public SongListUploadTask(UgcSongList songList) {
        super(UgcTaskType.SongList, songList);
    }

    public UgcSongList getCollection() {
        return (UgcSongList) getData();
    }
}

package com.zaltatro.android.ugc.task;

import com.zaltatro.android.ugc.enity.UgcAlbum;

/**
 * The upload of an album.
 */
public class AlbumUploadTask extends UgcTask {

    public AlbumUploadTask(UgcAlbum album) {
        super(UgcTaskType.Album, album);
    }
}

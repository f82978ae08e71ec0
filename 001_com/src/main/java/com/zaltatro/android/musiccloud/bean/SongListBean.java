/*
 * Reply that adds a list of SongItem2 rows to BaseResponse's index and title.
 */
package com.zaltatro.android.musiccloud.bean;

import java.util.List;

public class SongListBean extends BaseResponse {
    private List<SongItem2> songs;

    public List<SongItem2> getSongs() {
        return songs;
    }

    public void setSongs(List<SongItem2> songs) {
        this.songs = songs;
    }
}

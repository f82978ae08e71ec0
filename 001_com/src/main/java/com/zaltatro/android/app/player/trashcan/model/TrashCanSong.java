/*
 * A song kept in the trash can. It is saved inside TrashCanData through Java serialization and
 * listed as a song row, with getters that expose its name, singer, hash, album, cover and id.
 */
package com.zaltatro.android.app.player.trashcan.model;

import com.zaltatro.android.app.player.trashcan.adapter.TrashCanItem;

import java.io.Serializable;

public class TrashCanSong implements TrashCanItem, Serializable {

    private String songName;
    private String singerName;
    private String hash;
    private String albumName;
    private String cover;
    private String songId;

    public String getSongName() {
        return songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getHash() {
        return hash;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getCover() {
        return cover;
    }

    /** The song's id as text, compared with the ids of fetched songs. */
    public String getSongId() {
        return songId;
    }

    /**
     * 297 must match the song-row case in TrashCanAdapter's onCreateViewHolder and
     * onBindViewHolder, which casts rows of this type to TrashCanSong.
     */
    @Override
    public int getItemType() {
        return 297;
    }
}

package com.zaltatro.android.common.entity;

import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.ListUtils;

/**
 * A fee query for an album (the album skins ask whether their album is paid for): an album item
 * with the album's id and its title as the item's name.
 */
public class SongRequest extends MediaItemEntity {

    public SongRequest() {
        setType(ListUtils.TYPE_ALBUM);
    }

    public void setAlbumId(int albumId) {
        setAlbumId(String.valueOf(albumId));
        setSongId(albumId);
    }

    public void setTitle(String title) {
        setSongName(title);
    }
}

/*
 * Gson fills these fields from the underscore JSON keys of the same names. AlbumCoverLoader never
 * reads the author list.
 */
package com.zaltatro.common.musicimg.model;

import com.zaltatro.common.base.INoProguard;

/**
 * 歌手信息
 */
public class Author implements INoProguard {
    private String sizable_avatar;
    private String author_id;
    private String author_name;

    public String getSizableAvatar() {
        return sizable_avatar;
    }

    public String getAuthorId() {
        return author_id;
    }

    public String getAuthorName() {
        return author_name;
    }
}

/*
 * Gson model for one album entry in a cover answer. The field names match the underscore JSON
 * keys, and the getters expose them in camel case. AlbumCoverLoader reads only the union cover.
 */
package com.zaltatro.common.musicimg.model;

import com.zaltatro.common.base.INoProguard;

public class Album implements INoProguard {
    private String union_cover;
    private String sizable_cover;
    private String album_id;
    private String album_name;

    public String getUnionCover() {
        return union_cover;
    }

    public String getSizableCover() {
        return sizable_cover;
    }

    public String getAlbumName() {
        return album_name;
    }

    public String getAlbumId() {
        return album_id;
    }
}

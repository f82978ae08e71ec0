package com.zaltatro.framework.avatar.protocol;

import android.content.Context;

import com.zaltatro.android.netmusic.album.protocol.AlbumDetailUnionProtocol;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

/**
 * An album's info for the album pages' header, read from the album detail union endpoint (its
 * album_info, without songs).
 */
public class AlbumInfoProtocol {

    /**
     * The album's info: the header fields the song-list page shows (name, user, cover, intro,
     * list id, song count) and the album fields the album page keeps.
     */
    public static class Result {
        public String name;
        public String user;
        public String tagline;
        public String coverUrl;
        public String intro;
        public int listId;
        public int version;
        public int songCount;

        public int albumId;
        public String albumName;
        public int singerId;
        public String singerName;
        public String imageUrl;
        public String publishTime;
        public String extraInfo;
        public int charge;
    }

    private final Context context;

    public AlbumInfoProtocol(Context context) {
        this.context = context;
    }

    /** Null when the service answers no album info. */
    public Result request(int albumId) {
        AlbumDetailUnionProtocol.BaseEntity entity = new AlbumDetailUnionProtocol("", "")
                .fetchDetail(albumId, false, true, 1);
        if (entity == null || entity.data == null || entity.data.album_info == null) {
            return null;
        }
        HifiAlbum album = entity.data.album_info;
        Result result = new Result();
        result.albumId = album.getAlbum_id() != 0 ? album.getAlbum_id() : albumId;
        result.listId = result.albumId;
        result.albumName = album.getAlbum_name();
        result.name = result.albumName;
        result.singerId = album.getSingerid();
        result.singerName = album.getSingername();
        result.user = result.singerName;
        result.intro = album.getIntro();
        result.imageUrl = album.getCoverUrl();
        result.coverUrl = result.imageUrl;
        result.publishTime = album.getPublish_date();
        result.songCount = album.getAudioTotal();
        return result;
    }
}

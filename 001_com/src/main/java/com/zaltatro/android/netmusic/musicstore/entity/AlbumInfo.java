package com.zaltatro.android.netmusic.musicstore.entity;

import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import org.json.JSONObject;

/**
 * An album of the music store's album list, under the names of the list's JSON (as the album
 * store's albums: albumid, albumname, singername, singerid, intro, img).
 */
public class AlbumInfo {
    public int albumId;
    public String albumName;
    public String singerName;
    public int singerId;
    public String description;
    public String imageUrl;
    /** The album's fee status, from the fee query of its page. */
    public int feeStatus;

    /** Missing keys give 0 or "". */
    public static AlbumInfo parse(JSONObject obj) {
        AlbumInfo info = new AlbumInfo();
        info.albumId = obj.optInt("albumid");
        info.albumName = obj.optString("albumname");
        info.singerName = obj.optString("singername");
        info.singerId = obj.optInt("singerid");
        info.description = obj.optString("intro");
        info.imageUrl = obj.optString("img");
        return info;
    }

    /** The album as the fee query takes it. */
    public SingerAlbum toSingerAlbum() {
        SingerAlbum album = new SingerAlbum();
        album.setAlbumId(albumId);
        album.setAlbumName(albumName);
        album.setSingerName(singerName);
        album.setSingerId(singerId);
        album.setIntro(description);
        album.setImageUrl(imageUrl);
        return album;
    }
}

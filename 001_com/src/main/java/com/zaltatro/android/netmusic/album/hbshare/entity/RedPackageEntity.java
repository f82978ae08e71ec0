package com.zaltatro.android.netmusic.album.hbshare.entity;

/**
 * A red packet offered with an album, as the server lists it: its id, the topic it belongs to and
 * the album's name.
 */
public class RedPackageEntity {
    private String red_packets_id;
    private int topic_id;
    private String album_name;

    public String getRed_packets_id() {
        return red_packets_id;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public String getAlbum_name() {
        return album_name;
    }
}

package com.zaltatro.android.share.countersign.entity;

import com.zaltatro.android.common.entity.KGMusic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a received countersign stands for, as the share service reads it back: the kind of content
 * (as the sign types: 1 songs, 2 a playlist, 3 an album, 4 a user's cloud list, 5 a play queue),
 * its id, name and cover, the user it belongs to and, for songs and queues, the songs.
 */
public class ShareData implements Serializable {

    private final int type;
    private final long id;
    private final String name;
    private final String imageUrl;
    private final long userId;
    private final String userName;
    private final int listType;
    private final ArrayList<KGMusic> songs;

    public ShareData(int type, long id, String name, String imageUrl, long userId, String userName, int listType,
                     ArrayList<KGMusic> songs) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.userId = userId;
        this.userName = userName;
        this.listType = listType;
        this.songs = songs;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getListType() {
        return listType;
    }

    public ArrayList<KGMusic> getSongs() {
        return songs;
    }
}

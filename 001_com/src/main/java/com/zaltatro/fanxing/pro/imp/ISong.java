package com.zaltatro.fanxing.pro.imp;

import java.io.Serializable;

/**
 * What a live room is singing: the room, the song's name and whether it is sung now (isSing 1)
 * or played.
 */
public class ISong implements Serializable {
    private static final long serialVersionUID = 1L;

    private int roomId;
    private String songName;
    public int isSing;

    public int getRoomId() {
        return roomId;
    }

    public String getSongName() {
        return songName;
    }
}

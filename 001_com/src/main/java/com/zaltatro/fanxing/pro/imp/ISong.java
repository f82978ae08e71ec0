package com.zaltatro.fanxing.pro.imp;

import java.io.Serializable;

/**
 * What a live room is singing: the room, the song's name and whether the singing is on now.
 */
public class ISong implements Serializable {
    private static final long serialVersionUID = 1L;

    private int roomId;
    private String songName;
    public boolean isSing;

    public int getRoomId() {
        return roomId;
    }

    public String getSongName() {
        return songName;
    }
}

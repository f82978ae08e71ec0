/*
 * A serializable snapshot of one user's trash can as TrashCanStore saves it: a name, a song list
 * and a garbage item list. Both lists start empty, and the getters return the live lists.
 */
package com.zaltatro.android.app.player.trashcan.model;

import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems;

import java.io.Serializable;
import java.util.ArrayList;

public class TrashCanData implements Serializable {
    private String name;
    private ArrayList<TrashCanSong> songs = new ArrayList<>();
    private ArrayList<GarbageItems.GarbageItem> garbageList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<TrashCanSong> getSongs() {
        return songs;
    }

    public ArrayList<GarbageItems.GarbageItem> getGarbageList() {
        return garbageList;
    }
}

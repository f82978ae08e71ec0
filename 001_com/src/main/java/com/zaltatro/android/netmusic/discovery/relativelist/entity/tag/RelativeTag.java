package com.zaltatro.android.netmusic.discovery.relativelist.entity.tag;

/**
 * A tag of a relative list: its id and name, and the position of its header row in the flat list.
 */
public class RelativeTag {
    private int id;
    private String name;
    private int position;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

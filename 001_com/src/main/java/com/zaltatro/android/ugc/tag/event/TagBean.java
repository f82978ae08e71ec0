package com.zaltatro.android.ugc.tag.event;

import java.io.Serializable;

/**
 * A tag of an uploaded album or song list: its id and name.
 */
public class TagBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

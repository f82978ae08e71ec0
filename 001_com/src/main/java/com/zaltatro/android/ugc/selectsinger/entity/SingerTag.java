package com.zaltatro.android.ugc.selectsinger.entity;

/** A singer chosen as a tag of a published video: the singer's id and name. */
public class SingerTag {

    private final long id;
    private final String name;

    public SingerTag(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

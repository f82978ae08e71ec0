package com.zaltatro.common.musicfees.mediastore.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A reply's "classmap" object: classFlag is its attr0 bit set (bits 12 to 15 give the song class).
 */
public class ClassMap implements Serializable {

    private static final long serialVersionUID = 1L;

    public int classFlag;

    public static ClassMap fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ClassMap classMap = new ClassMap();
        classMap.classFlag = json.optInt("attr0");
        return classMap;
    }

    public static ClassMap parse(JSONObject json) {
        return fromJson(json);
    }
}

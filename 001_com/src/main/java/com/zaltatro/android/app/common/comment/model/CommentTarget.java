/*
 * Plain holder pairing a comment target's key and display name with an integer count, all set by
 * the constructor.
 */
package com.zaltatro.android.app.common.comment.model;

public class CommentTarget {

    public String targetKey;
    public String targetName;
    public int targetCount;

    public CommentTarget (String key, String name, int count) {
        this.targetKey = key;
        this.targetName = name;
        this.targetCount = count;
    }

}

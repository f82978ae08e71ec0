/*
 * Plain holder of a comment author's id, nickname, level, type.
 */
package com.zaltatro.android.msgcenter.entity;

public class CommentAuthor {
    public long userId;
    public String nickname;
    public int level;
    public int type;
}

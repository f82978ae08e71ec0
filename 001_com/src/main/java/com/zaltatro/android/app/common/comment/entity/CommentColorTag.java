package com.zaltatro.android.app.common.comment.entity;

import java.io.Serializable;

/**
 * One coloured tag of a commenter's user info ("uinfo"): its text, its colour and its order.
 */
public class CommentColorTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private int color;
    private String text;
    private int order;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}

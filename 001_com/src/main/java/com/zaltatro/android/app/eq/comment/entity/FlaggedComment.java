package com.zaltatro.android.app.eq.comment.entity;

import com.zaltatro.android.app.common.comment.entity.CommentData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A page of comments with one more flag: set when the device model already holds enough sound
 * effects, so the page hides its call to upload one.
 */
public class FlaggedComment extends CommentData {

    public boolean flagged;

    /** Holds the same values as data, and the flag. */
    public FlaggedComment(CommentData data, boolean flagged) {
        this.flagged = flagged;
        for (Field field : CommentData.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(this, field.get(data));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}

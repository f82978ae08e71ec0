/*
 * Pairs a ViperItem with an int type code. The type is tagged by the source-only Type annotation,
 * which declares no values, so any int passes.
 */
package com.zaltatro.android.app.eq.event;

import com.zaltatro.android.app.eq.entity.ViperItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ViperRecentEvent {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private int type;
    private ViperItem item;

    public ViperRecentEvent(@Type int type, ViperItem item) {
        this.type = type;
        this.item = item;
    }

    public @Type
    int getType() {
        return type;
    }

    public ViperItem getItem() {
        return item;
    }
}

/*
 * Base media type that gives each instance its own SourceBox, created empty and filled in place.
 */
package com.zaltatro.common.player.manager;

import android.os.Parcelable;

public abstract class Media implements Parcelable, IMedia {
    protected final SourceBox sourceBox;

    @Override
    public SourceBox getSourceBox() {
        return sourceBox;
    }

    public Media() {
        sourceBox = new SourceBox();
    }
}

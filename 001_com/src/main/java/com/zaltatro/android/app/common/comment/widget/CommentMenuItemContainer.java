/*
 * Dims its first child to about 30% opacity while the container is pressed, selected or focused,
 * and restores full opacity otherwise. The check runs on every drawable state change.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CommentMenuItemContainer extends RelativeLayout {

    public CommentMenuItemContainer(Context context) {
        super(context);
    }

    public CommentMenuItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentMenuItemContainer(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs at least one child, since getChildAt(0) returns null when there is none.
     */
    public void updateAlpha() {
        if (isPressed() || isSelected() || isFocused())
            getChildAt(0).setAlpha(0.298039215f);
        else
            getChildAt(0).setAlpha(1f);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

}

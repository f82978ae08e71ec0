/*
 * Lowers a linear layout's opacity while it is pressed, using an alpha read from its XML
 * attributes, and restores full opacity otherwise.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaltatro.viper.R;

public class CmtBackgroundView extends LinearLayout {

    /**
     * Null when the attribute is absent, in which case the view stays fully opaque.
     */
    private Float pressedAlpha = null;

    public CmtBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public CmtBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CmtBackgroundView);
        if (ta == null) {
            return;
        }

        // The default -1 marks the attribute as unset, so an explicit -1 in XML is also treated as
        // unset.
        float alpha = ta.getFloat(0, -1.0F);
        if (alpha != -1.0F) {
            pressedAlpha = alpha;
        }

        ta.recycle();
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        // This runs on every drawable-state change, so without a pressed alpha any alpha set
        // elsewhere is reset to 1 here.
        if (isPressed() && pressedAlpha != null) {
            setAlpha(pressedAlpha);
        } else {
            setAlpha(1.0f);
        }
    }
}

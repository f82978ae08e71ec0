/*
 * Shows a follow button in fixed colours that ignore skinning. Unfollowed, it is filled blue with
 * white text; followed, it has a grey outline at half alpha and grey text. setFollowed switches
 * the text, background and text colour together, and once followed the button no longer takes
 * taps.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtils;

public class FollowNoSkinTextView extends TextView {

    private GradientDrawable normalDrawable;
    private GradientDrawable followedDrawable;
    private boolean followed = false;

    public FollowNoSkinTextView(Context context) {
        super(context);
        initDrawables();
    }


    public FollowNoSkinTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }


    public FollowNoSkinTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    /**
     * Both shapes use a 3 dp corner. The followed shape has no fill, only a 1 dp grey stroke at
     * alpha 127, and the unfollowed shape is the starting background.
     */
    protected void initDrawables() {
        int strokeWidth = DisplayUtils.dp2px(KGApplication.getContext(), 1);
        int corner = DisplayUtils.dp2px(KGApplication.getContext(), 3);
        normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(0xFF2299ED);
        normalDrawable.setCornerRadius(corner);

        followedDrawable = new GradientDrawable();
        followedDrawable.setShape(GradientDrawable.RECTANGLE);
        followedDrawable.setCornerRadius(corner);
        followedDrawable.setAlpha(127);
        followedDrawable.setStroke(strokeWidth, 0xFF666666);

        setBackgroundDrawable(normalDrawable);
    }

    /**
     * Sets the corner radius in pixels on both shapes so switching state keeps the same outline;
     * it does nothing if the shapes are missing.
     */
    public void setRadius(int radius) {
        if (normalDrawable == null || followedDrawable == null)
            return;
        normalDrawable.setCornerRadius(radius);
        followedDrawable.setCornerRadius(radius);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Press feedback dims the button to 60% only while unfollowed.
        if (!followed)
            setAlpha(pressed ? 0.6f : 1f);
    }

    /**
     * Rebuilds the text, background, text colour and clickability from the new state, so calling
     * it again with the same value is harmless.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
        if (this.followed) {
            setText("已关注");
            setBackgroundDrawable(followedDrawable);
            setTextColor(0xFF888888);
            setClickable(false);
        } else {
            setText("关注");
            setBackgroundDrawable(normalDrawable);
            setTextColor(0xFFFFFFFF);
            setClickable(true);
        }
    }
}

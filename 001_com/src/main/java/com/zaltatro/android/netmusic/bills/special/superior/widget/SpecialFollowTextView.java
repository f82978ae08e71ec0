/*
 * A follow button with two states. Unfollowed shows a left add icon and "关注" in full white;
 * followed shows no icon and "已关注" in 40 % white. Each state change, and each applySkin call, runs
 * refreshState, which builds a new rounded background and recomputes the text colour from the
 * following flag. Every colour is derived from R.color.white, so skin changes redraw without
 * altering the look.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import com.zaltatro.android.app.common.comment.widget.AlphableTextView;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class SpecialFollowTextView extends AlphableTextView implements SkinAware {

    private boolean following;

    public SpecialFollowTextView(Context context) {
        super(context);
        initState();
        refreshState();
    }

    public SpecialFollowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initState();
        refreshState();
    }

    private void refreshState() {
        updateBackground();
        initLayout();
        updateTextColor();
    }

    /**
     * false leads to the unfollowed state and true to the followed one; each branch also refreshes
     * the background and text colour.
     */
    public void setFollowStatus(boolean following) {
        if (!following) {
            setUnfollowState();
        } else {
            setFollowedState();
        }
    }

    private void initState() {
        setUnfollowState();
    }

    public void setUnfollowState() {
        this.following = false;
        // Puts the add icon on the left; the followed state clears all four compound drawables.
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.kg_special_follow_add_icon,0,0,0);
        setText("关注");
        refreshState();
        requestLayout();
    }

    public void setFollowedState() {
        this.following = true;
        setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        setText("已关注");
        refreshState();
        requestLayout();
    }

    private void updateTextColor() {
        int textColor = getResources().getColor(R.color.white);
        // Alpha factor 0.4 when following and 1.0 otherwise, applied to opaque white.
        textColor = ColorUtils.withAlpha(textColor, following ? 0.4f : 1.0f);
        setTextColor(textColor);
    }

    private void updateBackground() {
        // 13 dp corners with a white fill at 4 % alpha and a 0.5 dp white stroke at 30 % alpha; a
        // new drawable is built on every refresh.
        int radius = DeviceUtils.dpToPx(getContext(), 13);

        int borderColor = getResources().getColor(R.color.white);
        borderColor = ColorUtils.withAlpha(borderColor, 0.04f);

        int strokeColor = getResources().getColor(R.color.white);
        strokeColor = ColorUtils.withAlpha(strokeColor, 0.3f);

        GradientDrawable strokeDrawable = new GradientDrawable();
        strokeDrawable.setShape(GradientDrawable.RECTANGLE);
        strokeDrawable.setCornerRadius(radius);
        strokeDrawable.setColor(borderColor);
        strokeDrawable.setStroke(DisplayUtils.dpToPxDefault(0.5f), strokeColor);
        setBackgroundDrawable(strokeDrawable);
    }

    private void initLayout() {
    }

    @Override
    public void applySkin() {
        refreshState();
    }

}

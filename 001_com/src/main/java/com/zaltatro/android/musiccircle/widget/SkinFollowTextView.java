/*
 * A follow button whose label and look depend on an int state. States 1 and 3 draw
 * headline-coloured text inside a 1dp outline in the common widget colour. Any other value draws
 * white text on a fill of that colour. The view dims to alpha 0.6 while pressed, selected or
 * focused.
 */
package com.zaltatro.android.musiccircle.widget;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SkinFollowTextView extends TextView implements SkinAware {
    /**
     * The state starts at 0, so before any state is set, applySkin draws the filled style.
     */
    private int followState = 0;

    public SkinFollowTextView(Context context) {
        super(context);
    }

    public SkinFollowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinFollowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean active = isPressed() || isSelected() || isFocused();
        setAlpha(active ? 0.6f : 1.0f);
    }

    @Override
    public void applySkin() {
        final GradientDrawable gradientDrawable = new GradientDrawable();
        // A new drawable is built on each call, so the colours are those of the skin at that
        // moment.
        if (followState == 1
                || followState == 3) {
            setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(getContext(), 3));
            gradientDrawable.setColor(Color.TRANSPARENT);
            gradientDrawable.setStroke(DisplayUtils.dpToPx(getContext(), 1), SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        }else {
            setTextColor(Color.WHITE);
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(getContext(), 3));
            gradientDrawable.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        }

        setBackgroundDrawable(gradientDrawable);
    }

    public void setCurrFollowState(int followState) {
        // State 3 shows mutual follow, 1 shows followed, and any other value shows follow.
        if (followState == 3){
            setText("互相关注");
        }else if (followState == 1){
            setText("已关注");
        }else {
            setText("关注");
        }
        // The state is stored before applySkin, which reads this field to pick the style.
        this.followState = followState;
        applySkin();
    }

    /**
     * With source retention and no constraint, nothing limits callers to the values used above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FollowState {
    }
}

/*
 * A follow button that switches between two rounded-rectangle backgrounds: one filled with the
 * skin's COMMON_WIDGET color for the unfollowed state, and one transparent with a 30%-alpha border
 * for the followed state. Two skin color types, read from XML attributes, set the followed text
 * color and the border color. updateFollowState changes the text, background, text color and, if
 * asked, clickability all at once. Press feedback has two paths: setPressed dims an unfollowed
 * button, and refreshDrawableState can make a pressed followed button look unfollowed. applySkin
 * re-reads skin colors into the same two drawables.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class FollowTextView extends TextView implements SkinAware {
    private GradientDrawable unfollowedDrawable;
    private GradientDrawable followedDrawable;
    /**
     * Read by setPressed and refreshDrawableState to pick the press feedback; setFollowedFlag
     * changes it without touching the visuals.
     */
    private boolean followed = false;
    private boolean pressEffectEnabled = false;

    /**
     * Skin color type for the text in the followed state; strokeTheme below gives the followed
     * border color.
     */
    SkinColorType textTheme;
    SkinColorType strokeTheme;

    public FollowTextView(Context context) {
        this(context, null);
    }

    public FollowTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute index 0 is the border type and index 1 the text type; the defaults 5 and 4
        // resolve to BASIC_WIDGET and SECONDARY_TEXT.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FollowTextView, defStyleAttr, 0);
        strokeTheme = toColorType(ta.getInt(0, 5));
        textTheme = toColorType(ta.getInt(1, 4));
        ta.recycle();
        // The drawables are built only after both themes are resolved, because the followed border
        // color depends on strokeTheme.
        initBackground();
    }

    private void initBackground() {
        // A 1dp border and 3dp corners, converted to pixels with the application context.
        int borderSize = DisplayUtils.dip2px(KGApplication.getContext(), 1);
        int cornerSize = DisplayUtils.dip2px(KGApplication.getContext(), 3);

        unfollowedDrawable = new GradientDrawable();
        unfollowedDrawable.setShape(GradientDrawable.RECTANGLE);
        unfollowedDrawable.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        unfollowedDrawable.setCornerRadius(cornerSize);

        followedDrawable = new GradientDrawable();
        followedDrawable.setShape(GradientDrawable.RECTANGLE);
        followedDrawable.setCornerRadius(cornerSize);
        followedDrawable.setColor(Color.TRANSPARENT);
        followedDrawable.setStroke(borderSize, ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(strokeTheme), 0.3f));

        // The view always starts with the unfollowed look, which matches the default value of
        // followed, false.
        setBackgroundDrawable(unfollowedDrawable);
    }

    /**
     * The radius is in pixels and goes on both drawables, so switching state keeps the same shape.
     */
    public void setRadius(int radius) {
        if (unfollowedDrawable != null && followedDrawable != null) {
            unfollowedDrawable.setCornerRadius(radius);
            followedDrawable.setCornerRadius(radius);
            invalidate();
        }
    }

    /**
     * Maps attribute values 1 to 5 to skin color types; 5 and any other value, such as 0 or 9,
     * fall through to BASIC_WIDGET.
     */
    private SkinColorType toColorType(int type) {
        SkinColorType colorType;
        switch (type) {
            case 1:
                colorType = SkinColorType.COMMON_WIDGET;
                break;
            case 2:
                colorType = SkinColorType.HEADLINE_TEXT;
                break;
            case 3:
                colorType = SkinColorType.PRIMARY_TEXT;
                break;
            case 4:
                colorType = SkinColorType.SECONDARY_TEXT;
                break;
            case 5:
            default:
                colorType = SkinColorType.BASIC_WIDGET;
                break;
        }
        return colorType;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Only an unfollowed button dims to 60% alpha while pressed; a followed button gets its
        // feedback in refreshDrawableState.
        if (!followed) {
            setAlpha(pressed ? 0.6f : 1);
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // This takes effect only after setNormalPressedEffectEnabled(true). While pressed, a
        // followed button shows the filled background and white text of the unfollowed look, and
        // it reverts when released.
        if (pressEffectEnabled && followed) {
            setBackgroundDrawable(isPressed() ? unfollowedDrawable : followedDrawable);
            setTextColor(isPressed() ? Color.WHITE : SkinEngine.getInstance().getColorByType(textTheme));
        }
    }

    public void setNormalPressedEffectEnabled(boolean enabled) {
        pressEffectEnabled = enabled;
    }

    public void updateFollowState(boolean fstate, boolean updateClickable) {
        followed = fstate;
        if (followed) {
            setText("已关注");
            setBackgroundDrawable(followedDrawable);
            setTextColor(SkinEngine.getInstance().getColorByType(textTheme));
        } else {
            setText("关注");
            setBackgroundDrawable(unfollowedDrawable);
            setTextColor(Color.WHITE);
        }
        // When updateClickable is true, a followed button stops being clickable and an unfollowed
        // one becomes clickable; when false, clickability is left as it was.
        if (updateClickable) {
            setClickable(!followed);
        }
    }

    public void setFollowed(boolean fstate) {
        updateFollowState(fstate, true);
    }

    /**
     * Only the flag changes; text, background and colors keep their current look until
     * updateFollowState runs.
     */
    public void setFollowedFlag(boolean fstate) {
        followed = fstate;
    }

    public boolean isFollowed() {
        return followed;
    }

    @Override
    public void applySkin() {
        int borderSize = DisplayUtils.dip2px(KGApplication.getContext(), 1);
        unfollowedDrawable.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));

        followedDrawable.setStroke(borderSize, ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(strokeTheme), 0.3f));
        followedDrawable.invalidateSelf();
        unfollowedDrawable.invalidateSelf();
    }
}

/*
 * A user-name TextView that takes its text color from the skin and can show a pressed highlight
 * behind the text. When changeColorBySkin is true, applySkin uses highlightColor if the view is
 * activated. Otherwise it uses a named skin color resolved from the XML color resource, falling
 * back to SkinColors.getPrimaryText70(). refreshDrawableState paints a translucent copy of the
 * current text color as background while pressed, but only when the pressed-highlight attribute is
 * true; otherwise it clears the background.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.player.comment.helper.CommentBannerHelper;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

public class CommentUserNameTextView extends TextView implements SkinAware {
    private int highlightColor;

    private boolean changeColorBySkin;

    private Integer colorResId;

    private String colorResName;

    private boolean skinEnabled;

    private boolean pressedHighlight;

    private Integer currentTextColor;

    public CommentUserNameTextView(Context context) {
        this(context, null);
    }

    public CommentUserNameTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CommentUserNameTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Default color for the activated state; setHighLightTextColor replaces it.
        this.highlightColor = -27136;
        this.changeColorBySkin = true;
        this.colorResId = null;
        this.colorResName = null;
        this.skinEnabled = false;
        this.pressedHighlight = false;
        this.currentTextColor = null;
        readAttributes(context, attributeSet);
        // This flag is only exposed through isSkinEnabled; applySkin does not check it.
        if (attributeSet != null && false | attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "skin_enable", false)) {
            this.skinEnabled = true;
        }
    }

    public boolean isSkinEnabled() {
        return this.skinEnabled;
    }

    @Override
    public void applySkin() {
        // When false, skin changes leave whatever text color was last set.
        if (this.changeColorBySkin) {
            if (isActivated()) {
                setTextColor(this.highlightColor);
            } else {
                Integer colorResId = this.colorResId;
                String colorResName;
                int color;
                // Both the resource id and its entry name are needed; if either is missing, the
                // primary-text fallback is used.
                if (colorResId != null && (colorResName = this.colorResName) != null) {
                    color = SkinColors.getSkinColor(colorResName, colorResId.intValue());
                } else {
                    color = SkinColors.getPrimaryText70();
                }
                setTextColor(color);
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.CommentUserNameTextView);
            int resourceId = obtainStyledAttributes.getResourceId(0, 0);
            // 0 means the attribute is absent, so colorResId and colorResName stay null and
            // applySkin uses the fallback.
            if (resourceId != 0) {
                this.colorResId = Integer.valueOf(resourceId);
                this.colorResName = CommentBannerHelper.getResourceEntryName(getContext(), resourceId);
            }
            this.pressedHighlight = obtainStyledAttributes.getBoolean(1, false);
            obtainStyledAttributes.recycle();
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Runs on every drawable-state refresh, so releasing the press or having the highlight
        // disabled always resets the background to transparent.
        if (!isPressed() || !this.pressedHighlight) {
            setBackgroundColor(0);
            return;
        }
        // The current text color with its alpha set to 76.
        setBackgroundColor(SkinColors.setAlpha(getCurrentTextColor(), 76));
    }

    @Override
    public void setTextColor(@ColorInt int i) {
        super.setTextColor(i);
        this.currentTextColor = Integer.valueOf(i);
    }

    public void setHighLightTextColor(int i) {
        this.highlightColor = i;
    }

    public void setChangeTextColorBySkin(boolean z) {
        this.changeColorBySkin = z;
    }
}

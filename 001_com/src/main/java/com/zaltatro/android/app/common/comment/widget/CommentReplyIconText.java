/*
 * A TextView whose text and compound drawables share one translucent secondary-text color from the
 * current skin. applySkin takes a snapshot of the current compound drawables and the color, then
 * sets the text color and tints the snapshot. drawableStateChanged re-tints that snapshot on each
 * state change, so tints survive state updates. setDrawable shows or removes a right-side arrow,
 * loaded once, and tints it with the color from the last applySkin; before any applySkin that
 * color is 0.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class CommentReplyIconText extends TextView implements SkinAware {

    protected boolean skinEnabled = false;

    private Drawable arrowDrawable;

    private Drawable[] compoundDrawables;

    private int normalColor;

    public CommentReplyIconText(Context context) {
        this(context, null);
    }

    public CommentReplyIconText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CommentReplyIconText(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (attributeSet != null && false | attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "skin_enable", false)) {
            this.skinEnabled = true;
        }
    }

    private void ensureArrowDrawable() {
        if (this.arrowDrawable == null) {
            this.arrowDrawable = getResources().getDrawable(R.drawable.kg_navigation_arrow_btn);
        }
    }

    private void refreshColors() {
        // Snapshot only: drawables set later through setDrawable are not in this array until the
        // next applySkin.
        this.compoundDrawables = getCompoundDrawables();
        this.normalColor = getNormalColor();
    }

    public int getNormalColor() {
        // The secondary-text skin color with its alpha set to 214.
        return SkinColors.setAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT), 214);
    }

    private void tintCompoundDrawables() {
        if (this.compoundDrawables != null) {
            for (Drawable drawable : this.compoundDrawables) {
                if (drawable != null) {
                    // mutate keeps the tint off other drawables loaded from the same resource;
                    // SRC_IN keeps the drawable's shape and replaces its color.
                    drawable.mutate().setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    public void setDrawable(boolean z) {
        ensureArrowDrawable();
        if (z) {
            this.arrowDrawable.mutate();
            this.arrowDrawable.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
            setCompoundDrawablesWithIntrinsicBounds(null, null, this.arrowDrawable, null);
            // Leaves 7dp between the text and the arrow.
            setCompoundDrawablePadding(DisplayUtils.dipToPx(getContext(), 7.0f));
            return;
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        tintCompoundDrawables();
    }

    @Override
    public void applySkin() {
        refreshColors();
        setTextColor(this.normalColor);
        tintCompoundDrawables();
    }
}

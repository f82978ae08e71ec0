/*
 * Paints a rounded background from fill and stroke colors read from XML. When skin_enable is false
 * or absent, the constructor builds the background once from those colors. When it is true, the
 * constructor skips that step, and the background is only set once applySkin is called from
 * outside. applySkin then replaces unset colors with the current skin's message-box and line
 * colors.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

public class CommentReplyContentLinearLayout extends LinearLayout implements SkinAware {
    boolean skinEnabled;

    int fillColor;

    int strokeColor;

    public CommentReplyContentLinearLayout(Context context) {
        this(context, null);
    }

    public CommentReplyContentLinearLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CommentReplyContentLinearLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.skinEnabled = false;
        if (attributeSet != null) {
            // skin_enable is read directly from the res-auto namespace rather than through the
            // styleable.
            this.skinEnabled = false | attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "skin_enable", false);
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.CommentReplyInputEditView);
            // Index 1 is the fill and index 0 the stroke; 0 is the default, so a transparent color
            // set explicitly in XML is treated as unset and gets the skin color.
            this.fillColor = obtainStyledAttributes.getColor(1, 0);
            this.strokeColor = obtainStyledAttributes.getColor(0, 0);
            obtainStyledAttributes.recycle();
        }
        if (!this.skinEnabled) {
            applySkin();
        }
    }

    @Override
    public void applySkin() {
        int fill = this.fillColor;
        int stroke = this.strokeColor;
        if (this.skinEnabled) {
            // Only unset colors are filled, and they are taken from the current skin on every call.
            if (fill == 0) {
                fill = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
            }
            if (stroke == 0) {
                stroke = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);
            }
        }
        // A new drawable is built on every call, so repeated skin changes replace the background.
        setBackgroundDrawable(SkinColors.createRoundBg(getContext(), fill, stroke, 2));
    }
}

/*
 * A TextView whose text color is set to the skin's primary-text color each time applySkin is
 * called. The constructors do not call it, so the XML text color holds until the first call.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class CommentTimeTextView extends TextView implements SkinAware {
    public CommentTimeTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public CommentTimeTextView(Context context) {
        super(context);
    }

    public CommentTimeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void applySkin() {
        setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
    }
}

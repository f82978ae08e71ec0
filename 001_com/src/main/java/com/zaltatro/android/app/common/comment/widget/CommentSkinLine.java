/*
 * A divider view whose background is set to SkinColors.getLineColor50() each time applySkin runs;
 * until the first call it keeps the background the layout gave it.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class CommentSkinLine extends View implements SkinAware {
    public CommentSkinLine(Context context) {
        super(context);
    }

    public CommentSkinLine(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CommentSkinLine(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void applySkin() {
        setBackgroundColor(SkinColors.getLineColor50());
    }
}

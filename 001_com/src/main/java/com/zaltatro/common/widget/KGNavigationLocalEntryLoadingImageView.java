/*
 * Loading indicator that reapplies a stored alpha through ViewUtils.applyAlpha after each
 * drawable-state change. The value comes from the text_alpha attribute, defaulting to 1.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.widget.ViewUtils;

public final class KGNavigationLocalEntryLoadingImageView extends LoadingImageView {
    private float alpha = 1;

    public KGNavigationLocalEntryLoadingImageView(Context context) {
        super(context);
    }


    public KGNavigationLocalEntryLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default style attribute and resource are both 0, so text_alpha comes only from the given
        // attribute set or the theme.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.KGNavigationLocalEntryNoScrollTextView, 0,
                0);
        this.alpha = a.getFloat(ResourceIds.Styleable.KGNavigationLocalEntryNoScrollTextView_text_alpha, 1f);
        a.recycle();
    }

    /**
     * This constructor and the two-argument one read text_alpha, from the same attribute set as the
     * text view. The one-argument constructor keeps alpha at 1.
     */
    public KGNavigationLocalEntryLoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.KGNavigationLocalEntryNoScrollTextView, 0,
                0);
        this.alpha = a.getFloat(ResourceIds.Styleable.KGNavigationLocalEntryNoScrollTextView_text_alpha, 1f);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        // super runs first so the new state is in place, then the stored alpha is applied again on
        // each press, focus or selection change.
        super.drawableStateChanged();
        ViewUtils.applyAlpha(this, this.alpha);
    }
}

/*
 * Text view that switches its alpha between a normal value (default 1) and a pressed value
 * (default 0.5) whenever its drawable state changes. Both values come from XML attributes.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltatro.common.ResourceIds;

public final class KGNavigationLocalEntryNoScrollTextView extends ComNoScrollTextView {
    private float alpha;
    private float pressedAlpha;

    public KGNavigationLocalEntryNoScrollTextView(Context context) {
        // Both shorter constructors chain to the three-argument one, so attributes are read in one
        // place and always initialise both alphas.
        this(context, null);
    }

    public KGNavigationLocalEntryNoScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGNavigationLocalEntryNoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.KGNavigationLocalEntryNoScrollTextView, 0, 0);
        this.alpha = a.getFloat(ResourceIds.Styleable.KGNavigationLocalEntryNoScrollTextView_text_alpha, 1f);
        this.pressedAlpha = a.getFloat(ResourceIds.Styleable.KGNavigationLocalEntryNoScrollTextView_text_alpha_pressed, 0.5f);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any of pressed, focused or selected gives pressedAlpha: a view that is only selected
        // shows 0.5 by default.
        this.setAlpha(!this.isPressed() && !this.isFocused() && !this.isSelected() ? alpha : this.pressedAlpha);
    }
}

/*
 * A TextView used as an expand/collapse toggle, with an arrow icon on its right tinted to one
 * colour. The base colour comes from the first CommentIconText styleable attribute. applySkin
 * turns that colour into a SkinEngine tint filter and applies it to the compound drawables. Each
 * drawable-state change re-applies the tint and drops alpha to 0.3 while the view is pressed,
 * focused or selected. setExpand sets the label and swaps in the matching arrow, tinted with the
 * current filter.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class CommentExpandIconText extends TextView implements SkinAware {

    boolean skinEnabled = false;

    int textColor;

    private Drawable[] compoundDrawables;

    private ColorFilter colorFilter;
    Drawable arrowDownIcon, arrowUpIcon;
    boolean expanded;

    public CommentExpandIconText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            boolean skinEnabled = attrs.getAttributeBooleanValue(
                    "http://schemas.android.com/apk/res-auto", "skin_enable",
                    false);
            if (skinEnabled) {
                this.skinEnabled = true;
            }
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.CommentIconText);
            textColor = ta.getColor(0,
                    0);
            ta.recycle();
        }

        // Without skinning, the tint is built at once from the XML colour. Skinned views wait for
        // an outside applySkin call; until then compoundDrawables is null, state changes do
        // nothing, and setExpand tints with a null filter.
        if (!skinEnabled) {
            applySkin();
        }

        loadArrowIcons();

    }

    public CommentExpandIconText(Context context) {
        this(context, null);

    }

    public CommentExpandIconText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadArrowIcons(){
        if (arrowDownIcon == null){
            arrowDownIcon = getResources().getDrawable(R.drawable.kg_comment_arrow_down_icon);
        }
        if (arrowUpIcon == null){
            arrowUpIcon = getResources().getDrawable(R.drawable.kg_comment_arrow_up_icon);
        }
    }

    private void updateColorFilter() {
        // Takes a snapshot of the current compound drawables. An arrow that setExpand sets later
        // joins this array only at the next applySkin, though setExpand tints it directly.
        compoundDrawables = getCompoundDrawables();

        if (skinEnabled) {
            // In skin mode, textColor is replaced by the result, so later calls pass that value
            // back in as the fallback.
            textColor = SkinEngine.getInstance().getColorWithFallback("",
                    textColor);
        }

        colorFilter = SkinEngine.getInstance().createTintFilter(textColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
    }

    private void applyColorFilter() {
        if (compoundDrawables == null) {
            return;
        }

        for(Drawable d: compoundDrawables) {
            if (d != null) {
                // mutate keeps the filter from spreading to other views that share the same
                // drawable state.
                d.mutate().setColorFilter(colorFilter);
            }
        }
        float alpha = isPressed() || isFocused() || isSelected() ? 0.3F : 1.0F;
        setAlpha(alpha);
    }

    public void setExpand(boolean isExpand){
        expanded = isExpand;
        setText(isExpand ? "查看全文" : "收起全文");
        loadArrowIcons();

        if (expanded){
            // Only the arrow about to be shown is tinted. Each arrow is loaded once and kept in
            // its field across calls.
            arrowDownIcon.mutate();
            arrowDownIcon.setColorFilter(colorFilter);
        } else {
            arrowUpIcon.mutate();
            arrowUpIcon.setColorFilter(colorFilter);
        }
        // Sets the arrow as the right-hand drawable only, at its intrinsic size, 5dp from the
        // text.
        setCompoundDrawablesWithIntrinsicBounds(null, null, expanded ? arrowDownIcon : arrowUpIcon, null);
        setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 5.0F));
    }

    @Override
    public void applySkin() {
        updateColorFilter();
        applyColorFilter();
    }
}

/*
 * Lays out children like a RelativeLayout while a PercentLayoutHelper turns their percentage
 * settings into sizes. Before each measure the helper adjusts the children's params from the
 * specs, and a second measure follows when it reports a child measured too small. After layout
 * restoreOriginalParams runs. The nested LayoutParams hold each child's percentage info, parsed
 * from XML at inflation or created empty on first request.
 */
package com.zaltatro.common.widget.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children can use percentage based layout params.
 */
public class PercentRelativeLayout extends RelativeLayout {
    private final PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Routes through the protected createDefaultLayoutParams so a subclass can change the
        // default in one place; the default fills the parent both ways.
        return createDefaultLayoutParams (); 
    }
    
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected LayoutParams createDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
	}
    
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before super.onMeasure so RelativeLayout measures the children with the
        // helper's adjusted params.
        percentHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (percentHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Called only after super.onLayout, so the adjusted params are still in place while
        // children are positioned.
        percentHelper.restoreOriginalParams();
    }

    /**
     * Per child layout information associated with PercentRelativeLayout.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams
            implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            percentInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // The width/height constructor leaves percentInfo null, so an empty info object is
            // made here once and kept.
            if (percentInfo == null) {
                percentInfo = new PercentLayoutHelper.PercentLayoutInfo();
            }
            return percentInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // Skipping the super call leaves reading width and height from XML to the helper
            // alone.
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }
}

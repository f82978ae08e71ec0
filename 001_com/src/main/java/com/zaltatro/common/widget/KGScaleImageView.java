/*
 * Image view whose height is forced to its measured width times a scale read from the fit_scale
 * XML attribute, with a default of 1. This keeps a fixed aspect ratio. The only constructor takes
 * attributes, so the view can be created only with an AttributeSet.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;

public class KGScaleImageView extends ImageView {

	private float fitScale;

	public KGScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.KGScaleImageView);
		fitScale = a.getFloat(ResourceIds.Styleable.KGScaleImageView_fit_scale, 1);
		a.recycle();
        
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// 高度固定为宽度乘以缩放比例
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    
	    // Example: a width of 300 with fit_scale 0.5 gives a height of 150. The cast truncates, so
	    // a width of 333 gives 166.
	    int heightSize = (int) (widthSize * fitScale);
	    // EXACTLY overrides whatever height the parent offered, and the width spec is passed
	    // through unchanged.
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}

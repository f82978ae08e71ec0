/*
 * Draws a drawable resource inline in text, optionally scaled to a maximum height, with equal
 * padding on both sides and centred vertically in the line.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class PaddedImageSpan extends ImageSpan  {

    private int padding = 0;
    private int maxHeight = -1;

    public PaddedImageSpan(Context context, int drawableRes, int padding, int maxHeight) {
        super(context, drawableRes);
        this.padding = padding;
        this.maxHeight = maxHeight;
    }

    public PaddedImageSpan(Context context, int drawableRes, int padding) {
        this(context, drawableRes, padding, -1);
    }

    @Override
    public Drawable getDrawable() {
        Drawable d = super.getDrawable();
        // Width is scaled by the same factor as height, taking bounds.bottom as the height. For
        // example, bounds 20x40 with maxHeight 20 give scale 0.5 and bounds 10x20. A maxHeight of
        // zero or less keeps the resource size.
        if (maxHeight > 0) {
            Rect rect = d.getBounds();
            float scale = 1.0f * this.maxHeight / rect.bottom;
            rect.bottom = this.maxHeight;
            rect.right = (int)(rect.right * scale);
            d.setBounds(rect);
        }

        return d;
    }
    
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
					   Paint.FontMetricsInt fm) {
    	// The span width is the drawable width plus padding on each side, e.g. 10 wide with
    	// padding 3 gives 16.
    	return getDrawable().getBounds().right += this.padding*2;
	}

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        Drawable b = getDrawable();

        canvas.save();

        // Centres the drawable between top and bottom: top 0, bottom 30 and height 20 give an
        // offset of 5.
        int transY = (bottom-top-b.getBounds().bottom)/2+top;
        
        canvas.translate(x+this.padding, transY);
        b.draw(canvas);
        canvas.restore();

    }
}

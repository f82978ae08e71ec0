/*
 * Replaces a text range with a small tag: the text is drawn at 10dp inside a stroked rounded
 * rectangle in the given colour and corner radius.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.zaltatro.common.utils.DisplayUtils;

public class RoundRectTextSpan  extends ReplacementSpan {
	
	private int color;
	private int radius;
	private Context context;
	/**
	 * getSize writes this and draw reads it, so draw relies on getSize having run for this span
	 * first.
	 */
	private int width;
    public RoundRectTextSpan(Context context, int color,int radius){
        this.context = context;
        this.color = color;
        this.radius = radius;
    }
 
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    	
    	paint.setTextSize(DisplayUtils.dpToPx(context, 10));
    	
    	// Text width plus 5.5dp on each side. The text size is set first so the measurement
    	// matches the size draw uses.
    	width = (int) (paint.measureText(text, start, end) + DisplayUtils.dpToPx(context, 11*0.5f) * 2);
    	
        return width;
    }
    
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
    		float x, int top, int y, int bottom, Paint paint) {
    		        
        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAntiAlias(true);	
        
        // Centres the 13dp box on half of bottom: bottom 40px with a box of 26px gives a box top
        // of 7px.
        float top2 = (bottom-DisplayUtils.dpToPx(context, 13)) / 2;
        float left = x + DisplayUtils.dpToPx(context, 2.5f);
        float right = x+width - DisplayUtils.dpToPx(context, 2.5f);
        float bottom2 = DisplayUtils.dpToPx(context, 13)+top2;
		RectF rect = new RectF(left, top2, right, bottom2);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setTextSize(DisplayUtils.dpToPx(context, 10));
        // The shared paint is left with fill style, the 10dp size and the tag colour after this
        // call.
        paint.setStyle(Paint.Style.FILL);  
        paint.setFakeBoldText(false); 
        
		canvas.drawText(text, start, end,
				left+DisplayUtils.dpToPx(context, 3),
				y-DisplayUtils.dpToPx(context, 3.5f), paint);
		
    }
}

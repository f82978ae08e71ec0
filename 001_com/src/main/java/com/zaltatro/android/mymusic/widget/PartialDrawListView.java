/*
 * A ListView whose children are drawn only below a chosen vertical offset. Rows above that line
 * are clipped away, while the list still lays out and scrolls as usual.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 只绘制从指定纵向位置开始的内容的ListView
 */
public class PartialDrawListView extends ListView {

	private int drawVerticalFrom;

	public PartialDrawListView(Context context) {
		super(context);
	}

	public PartialDrawListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PartialDrawListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDrawVerticalFrom(int partialDraw) {
		this.drawVerticalFrom = partialDraw;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int sc = 0;
		// Zero or a negative offset skips the save and the clip and draws the whole list.
		if (drawVerticalFrom > 0) {
			sc = canvas.save();
			canvas.clipRect(0, drawVerticalFrom, getWidth(), getHeight());
		}
		super.dispatchDraw(canvas);
		if (drawVerticalFrom > 0) {
			// Restores exactly the state saved above, so the clip does not leak into later drawing
			// on this canvas.
			canvas.restoreToCount(sc);
		}
	}
}

/*
 * Extends HorizontalListView by adding up the absolute horizontal and vertical travel of each
 * gesture in dispatchTouchEvent. Once vertical travel exceeds horizontal, it calls
 * requestDisallowInterceptTouchEvent(false) on the parent, so the parent may intercept again.
 * Every event is still passed to the superclass.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.zaltatro.hw.app.ui.view.HorizontalListView;

public class ScrollVerrtucalHorizontalListView extends HorizontalListView {

	public ScrollVerrtucalHorizontalListView(Context context) {
		super(context);
	}
	
	public ScrollVerrtucalHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	private float lastX;
	private float lastY;
	private float totalDy;
	private float totalDx;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The totals are cleared at the start of each gesture.
				totalDy = 0;
				totalDx = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = ev.getX();
				float curY = ev.getY();
				// Absolute steps are added, so moving back and forth still counts: +10 then -10 in
				// x gives 20.
				totalDx = totalDx + Math.abs(curX - lastX);
				totalDy = totalDy + Math.abs(curY - lastY);
				lastX = curX;
				lastY = curY;

				if (totalDy > totalDx) {
					ViewParent parent = getParent();
					if (parent != null)
						parent.requestDisallowInterceptTouchEvent(false);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}

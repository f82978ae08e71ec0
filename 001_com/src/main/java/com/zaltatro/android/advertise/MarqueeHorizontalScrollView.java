/*
 * A horizontal scroll view that ignores touches and tells a listener when it has scrolled to its
 * right end. During layout it swaps a right-gravity child to left gravity while the child is wider
 * than the view, so it can scroll, then back to right gravity once the child fits again.
 */
package com.zaltatro.android.advertise;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class MarqueeHorizontalScrollView extends HorizontalScrollView {
	private OnScrollBottomListener scrollListener;
	// 为true表示子view的居右重力已被改为居左
	private boolean gravityAdjusted = false;
	private boolean scrollReset = false;

	public interface OnScrollBottomListener {
		void onScrollBottom(int offset);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scroll end is the child's measured width minus this view's. A child of 800 in a view of
		// 300 gives 500, so the listener fires with 500 once scrollX reaches 500.
		int i = this.getChildAt(0).getMeasuredWidth() - this.getMeasuredWidth();
		if (this.getScrollX() >= i && null != scrollListener) {
			scrollListener.onScrollBottom(i);// 调用接口
		}
	}

	/**
	 * 设置滚动接口
	 * 
	 * @param listener
	 */
	public void setScrollBottomListener(OnScrollBottomListener listener) {
		scrollListener = listener;
	}

	public MarqueeHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeHorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * Returning false without calling the superclass skips HorizontalScrollView's own drag and
	 * fling handling here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 不处理触摸事件
		return false;
	}

	public View getChildView() {
		return getChildAt(0);
	}

	private int getScrollRange() {
		int scrollRange = 0;
		// getChildCount()只能取到一个，，，恩，，，我们只有一个啦！！所以>0就行了
		if (getChildCount() > 0) {
			// Width by which the child exceeds the padded content area, never below zero. A child
			// of 800 with width 320 and padding 10 on each side gives 800 - 300 = 500.
			scrollRange = Math.max(
					0,
					getChildAt(0).getWidth()
							- (getWidth() - getPaddingLeft() - getPaddingRight()));
		}
		return scrollRange;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		scrollReset = false;
		// The width before super.onLayout is kept to measure this pass's growth, and this line
		// needs a child to be present.
		int oldWidth_Child = getChildView().getWidth();

		super.onLayout(changed, l, t, r, b);
		// 计算x方向的偏移
		int xDiff_Child = getChildView().getWidth() - oldWidth_Child;

		View largeView = getChildView();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) largeView.getLayoutParams();
		int gravityFlags_H = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		int gravityFlags_V = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;

		if (gravityFlags_H == Gravity.RIGHT) {
			// 如果使用的是 居右重力
			if (getScrollRange() > 0) {
				// 需要修改重力标记位这样才能正常滑动,并且修改标记为 已修改
				gravityAdjusted = true;
				lp.gravity = Gravity.LEFT | gravityFlags_V;
				largeView.setLayoutParams(lp);
				// 重新assign 参数
				super.onLayout(changed, l, t, r, b);
			}
		} else {
			if (gravityAdjusted && getScrollRange() == 0) {
				// 如果重力标记位为改动过，但是大view已经小等于 scrollview的话，需要把标记位改回靠右来保证重力居右
				gravityAdjusted = false;
				lp.gravity = Gravity.RIGHT | gravityFlags_V;
				largeView.setLayoutParams(lp);
				super.onLayout(changed, l, t, r, b);
			}
		}

		// When gravity was switched and the child grew, the view scrolls by the growth, then
		// resets to the left edge and sets scrollReset.
		if (gravityAdjusted && xDiff_Child > 0) {
			scrollBy(xDiff_Child, 0);
			scrollReset = true;
			this.scrollTo(0, 0);
		}
	}
}

/*
 * A horizontal pager that lays its children side by side, each measured to the layout's own exact
 * size, so screen index n sits at scrollX = n × width. onInterceptTouchEvent takes a gesture once
 * it becomes a mostly horizontal drag. onTouchEvent then moves the content with the finger and, on
 * release, chooses a target screen by fling velocity or by the nearest page. snapToScreen animates
 * there through the Scroller, which computeScroll advances frame by frame, and sends a
 * scroll-complete broadcast when the screen index changes. The static smoothScroll flag is shared
 * by every instance and is reset to true after each snap.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zaltatro.common.broadcast.BroadcastUtils;

//切换到其他视图时会发送滚动完成的广播
public class ScrollLayout extends ViewGroup {
	private Scroller scroller;
	/**
	 * This is updated when a snap starts, not when its animation finishes.
	 */
	private int currentScreen;// 当前视图的索引
	private float downX;// 触笔按下时X方向的坐标
	private float downY;// 触笔按下时Y方向的坐标
	private int initScreen = 0;// 初始视图的索引
	private static final int TOUCH_STATE_REST = 0;// 无触摸事件
	private static final int TOUCH_STATE_SCROLLING = 1;// 正在滑动

	// 当前触摸事件的结果
	private int touchState = TOUCH_STATE_REST;

	/**
	 * Setting this false makes the next snapToScreen jump in 1 ms without a broadcast, after which
	 * it becomes true again.
	 */
	public static boolean smoothScroll = true;
	private int touchSlop;
	private boolean touchAble = true;// 触摸事件是否可用
	private VelocityTracker velocityTracker;
	private int maxFlingVelocity;

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初始化Scroller
		scroller = new Scroller(context);
		currentScreen = initScreen;
		// 获取能执行手势动作的最小距离
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
	}

	// 摆放子视图的坐标
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);// 获取第i个子视图
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				// Each visible child is placed at the top, right after the previous one; GONE
				// children take no horizontal space.
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	// 对某个子视图测量在屏幕中的大小
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获取宽度测量规格中的宽度值
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions must be EXACTLY (a fixed size or match_parent); any other mode throws.
		if (widthMode != MeasureSpec.EXACTLY)
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY)
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		// The children are given the same width and height as the
		// scrollLayout
		// 根据传入的宽度值和高度值测量出每个子视图的大小
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// 测量完成之后滚动到指定的子视图
		scrollTo(currentScreen * width, 0);
	}

	/**
	 * According to the position of current layout scroll to the destination
	 * page.
	 */
	public void snapToNearest() {
		final int width = getWidth();
		// Rounds to the closest page. With width 1080, scrollX 1700 gives (1700+540)/1080 = 2, and
		// scrollX 1500 gives 2040/1080 = 1.
		final int nearestScreen = (getScrollX() + (width / 2)) / width;
		snapToScreen(nearestScreen);
	}

	/**
	 * Snap to a specific screen, animating automatically to it.
	 * 
	 * @param whichScreen
	 *            the screen index to snap to
	 */
	/*
	 * 滚动到某个指定的视图 whichSceen:将要滚动到的View View索引号 从0开始的整型数
	 */
	public void snapToScreen(int whichScreen) {
		// get the valid layout page
		int screen = Math.min(whichScreen, getChildCount() - 1);
		// The index is clamped into the child range; with no children, -1 becomes 0.
		whichScreen = Math.max(0, screen);
		boolean changed = whichScreen != currentScreen;
		// If the view is already aligned, nothing is animated or broadcast, but smoothScroll is
		// still reset below.
		if (getScrollX() != (whichScreen * getWidth())) {
			// 获取两个View左上角的x坐标之差,即移动的距离
			final int scrollX = (whichScreen * getWidth());
			final int delta = scrollX - getScrollX();
			boolean scrollLeft = delta < 0;
			scroller.startScroll(getScrollX(), 0, delta, 0,
					smoothScroll ? Math.abs(delta) * 2 :1);
			currentScreen = whichScreen;
			invalidate();
			// The broadcast is sent when the animation starts, not when it ends.
			if (changed && smoothScroll) {
				Intent intent = new Intent("com.zaltatro.android.scroll.complete");
				intent.putExtra("scrollLeft", scrollLeft);
				BroadcastUtils.send(intent);
			}
		}
		smoothScroll = true;
	}

	/**
	 * 直接滚动到某个具体的View的坐标
	 */
	public void setToScreen(int whichScreen) {
		// Jumps instantly with no animation or broadcast, and does not touch the Scroller or
		// smoothScroll.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		currentScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	/**
	 * Returns the index of the currently displayed screen.
	 * 
	 * @return the index of the currently displayed screen.
	 */
	// 返回当前视图的索引
	public int getCurScreen() {
		return currentScreen;
	}

	/**
	 * 使用Scroller实现滚动的步骤 1.重写computeScroll()方法 2.在需要滚动的方法里添加滚动位移大小
	 * 3.设置Scroller的滚动时间
	 * 4.调用invalidate()方法进行刷新（调用draw()方法使用computeScroll()刷新UI，
	 * computeScroll()是系统在进行绘制的时候调用的）
	 */

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Requests another frame until computeScrollOffset reports the animation has finished.
			postInvalidate();
		}
	}

	public void setTouchAble(boolean touchAble) {
		this.touchAble = touchAble;
	}

	// 监听整个控件的触摸事件，得到触摸事件的X坐标
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled lets the event go back up to the parent.
		if (!touchAble)
			return false;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation();
			downX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move scrolls by the change since the previous event, so a finger moving left
			// scrolls toward later screens. Dragging is not bounded; the release snaps the content
			// back into range.
			int deltaX = (int) (downX - x);
			downX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker tracker = velocityTracker;
			// Velocity is in pixels per second, capped at the system maximum fling speed.
			tracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int xVelocity = (int) tracker.getXVelocity();
			// Example: a release at +800 px/s (finger moving right) on screen 2 snaps to screen 1,
			// while a speed within ±600 uses the nearest page instead.
			if (xVelocity > 600 && currentScreen > 0) {
				// Fling enough to move left
				snapToScreen(currentScreen - 1);
			} else if (xVelocity < -600 && currentScreen < getChildCount() - 1) {
				// Fling enough to move right
				snapToScreen(currentScreen + 1);
			} else {
				snapToNearest();
			}
			if (velocityTracker != null) {
				// The tracker is released here so the next gesture obtains a fresh one.
				velocityTracker.recycle();
				velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!shouldIntercept(ev))
			return super.onInterceptTouchEvent(ev);
		final int action = ev.getAction();
		// 已经处于滑动状态时直接拦截移动事件
		if ((action == MotionEvent.ACTION_MOVE)
				&& (touchState != TOUCH_STATE_REST))
			return true;

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// A touch during a running animation is taken at once, so the user can catch the
			// moving page.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(downX - x);
			final int yDiff = (int) Math.abs(downY - y);
			// The drag must pass three times the touch slop and be more horizontal than vertical;
			// for example, a slop of 24 needs over 72 px.
			if (xDiff > touchSlop * 3 && xDiff > yDiff)
				touchState = TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = TOUCH_STATE_REST;
			break;
		}

		// Returning true takes the rest of the gesture from the child views.
		return (touchState == TOUCH_STATE_REST) ? false : true;
	}

	private boolean shouldIntercept(MotionEvent ev) {
		return true;
	}

}

/*
 * Turns horizontal drags into a swipe-to-close gesture. onInterceptTouchEvent follows a gesture
 * from its down event and takes it over once horizontal travel exceeds the touch slop and the
 * vertical travel, unless the touch is on a registered scrollable child away from the edge.
 * onTouchEvent then tracks the finger with scrollTo, allowing only negative scroll values. On
 * release, settle chooses close or restore from distance, velocity and open fraction and starts
 * the Scroller. computeScroll steps the scroll each frame, then notifies the swipe listener and
 * resets the state. The thresholds are static and set from the first context.
 */
package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;

public abstract class FragmentViewSwipeBase extends FragmentViewBase {

    // 左右滑动所需的一些阈值判断值
    private static int edgeSlop = -1;
    private static int touchSlop;
    private static int maxEdgeSlop;
    private static int minSwipeDistance;
    private static int maxFlingVelocity;
    private static int minFlingVelocity;
    private static boolean configInitialized;

    /**
     * Quintic ease-out: t = 0.5 maps to 1 - 0.03125 = 0.96875, so most of the distance is covered
     * early.
     */
    private static final Interpolator scrollInterpolator = new Interpolator() {

        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    protected Scroller scroller;

    /**
     * These are -1 when no gesture has been recorded, and onTouchEvent re-records a down when
     * lastX or downX is below zero.
     */
    protected float downX = -1;
    protected float downY = -1;
    protected float lastX = -1;
    protected float lastY = -1;

    /**
     * 0 means idle, 1 closing and 2 restoring; settle sets it and computeScroll clears it.
     */
    protected int settleTarget = 0;

    protected boolean isDragging = false;
    protected boolean isVerticalScroll = false;
    private int activePointerId = -1;
    
    protected VelocityTracker velocityTracker = VelocityTracker.obtain();

    FragmentViewSwipeBase(@NonNull Context context) {
    	super(context);
        scroller = new Scroller(context, scrollInterpolator);
        // The thresholds are static, so only the first instance's context sets them.
        if (!configInitialized) {
            initTouchConfig(context);
            configInitialized = true;
        }
    }

    private void initTouchConfig(@NonNull Context context) {
        ViewConfiguration cfg = ViewConfiguration.get(context);
        float dpi = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(cfg);
        maxFlingVelocity = cfg.getScaledMaximumFlingVelocity();
        minFlingVelocity = cfg.getScaledMinimumFlingVelocity();
        // At density 3.0 these are 75 px and 48 px.
        minSwipeDistance = (int) (25 * dpi);
        maxEdgeSlop = (int) (16 * dpi);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ey) { // 滑动的初始化过程
        if(!touchEnabled){
        	return false;
        }
    	if(!swipeEnabled){
    		return false;
    	}
        // While animating, every event is taken so children receive nothing.
        if (swipeState == 2) {
            return true;
        }
        
        int action = MotionEventCompat.getActionMasked(ey);
        // Up or cancel ends tracking, releases the velocity tracker and never intercepts.
        if(action == MotionEvent.ACTION_CANCEL ||
                action == MotionEvent.ACTION_UP){
            isDragging = false;
            isVerticalScroll = false;
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return false;
        }
        // Once a direction is chosen, later events keep it: horizontal drags stay intercepted and
        // vertical ones pass through.
        if(action != MotionEvent.ACTION_DOWN){
	        if (isDragging){
	        	return true;
	        } 
	        if (isVerticalScroll){
	        	return false;
	        }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: // 按下，只记录位置
                recordDown(ey);
                break;
            case MotionEvent.ACTION_MOVE: // 滑动中
                // Moves are ignored until a down event has recorded a pointer id.
                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                	
	                int pointerIndex = getPointerIndex(ey, activePointerId);
	                float x = MotionEventCompat.getX(ey, pointerIndex);
	                // Horizontal travel is measured from the last position, but vertical travel
	                // from the down point.
	                float dx = x - lastX;
	                float absDx = Math.abs(dx);
	                float y = MotionEventCompat.getY(ey, pointerIndex);
	                float absDy = Math.abs(y - downY);
	
	                // 触点落在可横向滑动的子View上时不拦截
	                if (dx != 0 && !isEdgeTouch(lastX, dx) && isTouchOnScrollableChild((int) x, (int) y)) {
	                    lastX = x;
	                    lastY = y;
	                    isVerticalScroll = true;
	                    return false;
	                }
	
	                // Example: with touchSlop 24, a move 30 px right and 10 px down starts a drag.
	                // lastX becomes downX + 24, so the first scroll is 6 px, not 30.
	                if (absDx > touchSlop && absDx > absDy) {
	                    isDragging = true;
	                    setSwipeState(1, true);// 进入滑动状态
	                    lastX = dx > 0 ? downX + touchSlop : downX - touchSlop;
	                    lastY = y;
	                } else if (absDy > touchSlop) {
	                    isVerticalScroll = true;
	                }
	
	                if (isDragging)
	                    if (scrollByDelta(x))
	                        ViewCompat.postInvalidateOnAnimation(this);
                }
                break;
                
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ey);
                break;
        }
        // Every event that reaches this point, meaning all but up and cancel, is fed to the
        // velocity tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ey);
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ey) {
    	 if(!touchEnabled){
         	return false;
         }
    	if(!swipeEnabled){
    		return false;
    	}
    	if (swipeState == 2) {
            return true;
        }
        final int action = MotionEventCompat.getActionMasked(ey);

        // A down event with any edge flag set is refused.
        if (action == MotionEvent.ACTION_DOWN
                && !(ey.getEdgeFlags() == 0))
            return false;

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(ey);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recordDown(ey); // recored down place
                break;
            case MotionEvent.ACTION_MOVE:
				// If no down was recorded here, the current move is used as the down.
				if(lastX < 0|| downX<0){
                	recordDown(ey); 
                } 
                int pointerIndex = getPointerIndex(ey, activePointerId);
                float x = MotionEventCompat.getX(ey, pointerIndex);
                // Both differences here are from the last position, unlike in the intercept path.
                float dx = Math.abs(x - lastX);
                float y = MotionEventCompat.getY(ey, pointerIndex);
                float dy = Math.abs(y - lastY);
                if (!isDragging) {
                    if (dx > touchSlop && dx > dy) {
                        isDragging = true;
                        setSwipeState(1, true);
                        lastX = x - downX > 0 ? downX + touchSlop : downX
                                - touchSlop;
                        lastY = y;
                    } else if (dy > touchSlop) {
                        isVerticalScroll = true;
                    }
                }
                if (isDragging)
                    scrollByDelta(x);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only an active drag settles on release; a tap or a vertical move leaves the
                // scroll unchanged.
                if (isDragging) {
                    settle(ey.getX());
                    resetTouchState();
                }
                break;
            // The new finger becomes the tracked one, and lastX jumps to its x so the scroll does
            // not leap.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ey);
                final float pointerX = MotionEventCompat.getX(ey, index);
                lastX = pointerX;
                activePointerId = MotionEventCompat.getPointerId(ey, index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ey);
                // After onPointerUp picks the remaining pointer, lastX is read again at that
                // pointer's index.
                lastX = MotionEventCompat.getX(ey,
                        getPointerIndex(ey, activePointerId));
                break;
        }
        return true;
    }

    private void recordDown(MotionEvent ey) {
        downX = lastX = ey.getX();
        downY = lastY = ey.getY();
        // The pointer at index 0 becomes the active one.
        activePointerId = MotionEventCompat.getPointerId(ey, 0);
        isVerticalScroll = false;
    }

    // 找不到该触点时退回到第一个触点
    public int getPointerIndex(MotionEvent ev, int id){ 
    	int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id); 
    	if(activePointerIndex == -1){ 
    		return 0; 
    	} 
    	return activePointerIndex; 
    } 
    
    private boolean isEdgeTouch(float position, float delta) {
        // Example: with edgeSlop 48 and width 1080, x 20 moving right or x 1050 moving left counts
        // as an edge touch.
        return position < edgeSlop && delta > 0 || position > getWidth()
                - edgeSlop && delta < 0;
    }
    
    private boolean isTouchOnScrollableChild (final int x, final int y) {
    	return hitScrollableChild(x, y);
    }
    
    /**
     * Returns true on the first child whose rect contains the point; a null list gives false.
     */
    private boolean hitScrollableChild(int x, int y){
		if(scrollableChildren != null){
			Rect rect = new Rect();
			for(View view:scrollableChildren){
				getViewRectInParent(rect, view);
				if(rect.contains(x, y)){
					return true;
				}
			}
		}
		return false;
	}
    
    private void onPointerUp(MotionEvent ey) {
        final int action = MotionEventCompat.getActionIndex(ey);
        if (MotionEventCompat.getPointerId(ey, action) == activePointerId) {
            // Lifting index 0 hands tracking to index 1, and any other index hands it to 0. The
            // velocity is cleared so the lifted finger's samples do not skew the fling.
            final int newIndex = action == 0 ? 1 : 0;
            lastX = MotionEventCompat.getX(ey, newIndex);
            activePointerId = MotionEventCompat.getPointerId(ey, newIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }
    
    private Rect getViewRectInParent(Rect rect ,View target){
		if(rect == null)
			rect = new Rect();
		if(target == null){
			rect.set(0, 0, 0 ,0);
			return rect;
		}
		
		// Adds the offsets of each ViewGroup ancestor up to this view, then subtracts this view's
		// scroll so the rect is in the same coordinates as touch points.
		rect.left = target.getLeft();
		rect.top = target.getTop();
		
		ViewParent parent = target.getParent();
		while(parent instanceof ViewGroup && parent != this){
			ViewGroup group = (ViewGroup)parent;
			rect.left += group.getLeft();
			rect.top += group.getTop();
			parent = group.getParent();
		}
		
		rect.left -= getScrollX();
		rect.top -= getScrollY();
		rect.right = rect.left + target.getWidth();
		rect.bottom = rect.top + target.getHeight();
		
		return rect;
	} 

    private boolean scrollByDelta(float targetX) {
        // The new scroll is the old scroll plus the finger travel since lastX, and the fraction is
        // kept in lastX. Example: scrollX -100, lastX 500 and targetX 520.6 give dx -120.6; the
        // scroll becomes -120 and lastX becomes 520.0.
        float dx = getScrollX() + (lastX - targetX);
        lastX = targetX;
        lastX += dx - (int) dx;
        // Positive values are clamped to 0 so content cannot move left of its start, and
        // magnitudes of at least the width snap to -width.
        if (dx > 0)
            dx = 0;
        dx = Math.abs(dx) >= getWidth() ? -getWidth() : dx;
        scrollTo((int) dx, getScrollY());
        return false;
    }

    private void resetTouchState() {
        downX = lastX = -1;
        isDragging = false;
        isVerticalScroll = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    private void settle(float targetX) {
        // Velocity is in pixels per second, capped at maxFlingVelocity.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        float velocityX = velocityTracker.getXVelocity();
        final int startX = getScrollX();
        final int dstX;
        final int width = getMeasuredWidth();
        // Rightward travel above 25 dp with a fast enough fling closes only if the velocity is
        // positive. Otherwise the view closes when more than 40% open: with width 1080, scrollX
        // -500 (0.46) closes, while -300 (0.28) restores.
        if (targetX - downX > minSwipeDistance
                && Math.abs(velocityX) > minFlingVelocity) {
            settleTarget = velocityX > 0 ? 1 : 2;
        } else {
            float offset = ((float) Math.abs(startX))
                    / ((float) width);
            settleTarget = offset > 0.4f ? 1 : 2;
        }

        // From -500 with width 1080, closing scrolls by -580 to end at -1080, and restoring
        // scrolls by +500 back to 0.
        if (settleTarget == 1) {
            dstX = -(startX + width);
        } else {
            dstX = -(startX);
        }

        setSwipeState(2, true); // animating -> 2
        // Already at 0 and restoring, restoreSwipe is called without starting the scroller.
        if (dstX == 0 && settleTarget == 2) {
            restoreSwipe(0);
            return;
        }

        if (swipeListener != null && settleTarget == 1) {
            swipeListener.onSwipeCloseStart(this);
        }

        scroller.startScroll(startX, 0, dstX, 0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // When the scroller finishes, the outcome is reported once and settleTarget is reset, so
        // later calls do nothing.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            final int dstX = scroller.getCurrX();
            scrollTo(dstX, 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (settleTarget == 2) {
                if (swipeListener != null)
                    swipeListener.onSwipeRestored(this);
                setSwipeState(0, true); // idle -> 0
                settleTarget = 0;
            } else if (settleTarget == 1) {
                settleTarget = 0;
                // The close callback is posted, so it runs after the current drawing pass.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeListener != null)
                            swipeListener.onSwipeClosed(FragmentViewSwipeBase.this, null);
                        setSwipeState(0, false); // idle -> 0
                        settleTarget = 0;
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Computed only once, from the first instance that is measured.
        if (edgeSlop == -1)
            edgeSlop = Math.min(getMeasuredWidth() / 10, maxEdgeSlop);
    }
}

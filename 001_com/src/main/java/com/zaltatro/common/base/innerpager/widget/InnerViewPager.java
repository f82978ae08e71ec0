/*
 * Keeps a nested pager's horizontal drags away from its parent until the current page can scroll
 * no further in the drag's direction. On ACTION_DOWN it tells the parent not to intercept. On each
 * move past the paging touch slop it asks the ScrollChecker whether the pager can go that way, and
 * if it cannot, it releases the parent so an outer container can take the gesture. Without a
 * checker, every move releases the parent.
 */
package com.zaltatro.common.base.innerpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.utils.DebugLog;

/**
 * 内嵌的ViewPager，方便判断滑动效果。
 * 返回是否可以滑动，根据不同的item。
 * 见{@link InnerViewPager.ScrollChecker}
 */
public class InnerViewPager extends ViewPager {

    /**
     * 判断是否可以左右滑动的滑动检查器。
     */
    public interface ScrollChecker{

        boolean canScrollPrevious();

        boolean canScrollNext();
    }


    /**
     * Consulted on every move; while it is null, moves always hand the gesture back to the parent.
     */
    private ScrollChecker scrollChecker;

    private float downX;

    /**
     * Scaled paging slop from the system configuration; horizontal travel must exceed it in either
     * direction before the checker is asked.
     */
    private int touchSlop;

    public void setScrollChecker(ScrollChecker scrollChecker) {
        this.scrollChecker = scrollChecker;
    }

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.innerMode = true;

        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));//pagerTouchSlop
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DebugLog.verbose("MotionEvent", scrollChecker + ".dispatchTouchEvent");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // A child giving up its claim does not reach past this pager: the parent is still told not
        // to intercept, so only the move logic below releases it.
        if(!disallowIntercept) getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float newEventX = ev.getX();
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);//滑动的时候，交给自己控制。
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);//其余动作下 都可以由父容器控制
                break;
            case MotionEvent.ACTION_MOVE:
                DebugLog.verbose("MotionEvent", this.scrollChecker + ".MOVE");
                // Positive dx is a rightward drag toward the previous page. Example with a slop of
                // 16: a down at 100 and a move to 120 give dx 20, which passes the slop and checks
                // canScrollPrevious; a move to 110 gives 10 and changes nothing.
                float dx = newEventX - this.downX;
                if(scrollChecker != null){
                    if(dx > touchSlop){
                        if(!scrollChecker.canScrollPrevious()){
                            getParent().requestDisallowInterceptTouchEvent(false);
                            DebugLog.info("MotionEvent", "requestDisallowInterceptTouchEvent");
                            return super.onInterceptTouchEvent(ev);
                        }
                    }
                    else if(dx < -touchSlop){
                        if(!scrollChecker.canScrollNext()) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DebugLog.verbose("MotionEvent", this.scrollChecker + ".onTouchEvent");
        return super.onTouchEvent(event);
    }

}

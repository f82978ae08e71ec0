/*
 * A RecyclerView that hides and shields a top band of its height. Children are drawn clipped to
 * start at drawFromY, and touches in that band are intercepted so children never receive them.
 * Both touch overrides catch a NullPointerException from the superclass and report the event as
 * unhandled.
 */
package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.zaltatro.common.datacollect.view.KgDataRecylerView;

public class SkinRecyclerView extends KgDataRecylerView {

    public SkinRecyclerView(Context context) {
        super(context);
    }

    public SkinRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (NullPointerException e) {
            if (getLayoutManager() == null)
                return false;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        try {
            // A touch with y from 0 to drawFromY inclusive is claimed here, so it goes to this
            // view's onTouchEvent instead of to a child drawn beneath the clipped band.
            if (e.getY() >= 0 && e.getY() <= drawFromY) {
                return true;
            }
            return super.onInterceptTouchEvent(e);
        } catch (NullPointerException err) {
            if (getLayoutManager() == null)
                return false;
        }
        return false;
    }

    private int drawFromY;

    public void setDrawVerticalFrom(int y) {
        drawFromY = y;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saved = 0;
        // No clip is applied at 0 or below; the save count is kept so that restoreToCount removes
        // exactly this clip.
        if (drawFromY > 0) {
            saved = canvas.save();
            canvas.clipRect(0, drawFromY, getWidth(), getHeight());
        }
        super.dispatchDraw(canvas);
        if (drawFromY > 0) {
            canvas.restoreToCount(saved);
        }
    }

}

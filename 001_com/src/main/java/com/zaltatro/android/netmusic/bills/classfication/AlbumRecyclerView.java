/*
 * Decides for each touch gesture whether its parent may intercept. It claims the gesture on down
 * and keeps the claim while the move is mainly horizontal or still zero; otherwise it lets the
 * parent take over. Every event still reaches the superclass.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.zaltatro.common.datacollect.view.KgDataRecylerView;

public class AlbumRecyclerView extends KgDataRecylerView {

    private int downX = 0;
    private int downY = 0;
    private boolean isHorizontalScroll;


    public AlbumRecyclerView(Context context) {
        super(context);
    }

    public AlbumRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) event.getX();
                downY = (int) event.getY();
                isHorizontalScroll = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int disX = (int) event.getX() - downX;
                int disY = (int) event.getY() - downY;
                // Distances are measured from the down point, and the flag latches. For example,
                // down at (100,100) then a move to (130,110) sets it, and it stays true until up
                // or cancel.
                if (Math.abs(disX) > Math.abs(disY) && !isHorizontalScroll) {
                    isHorizontalScroll = true;
                }
                boolean canDispatch = isHorizontalScroll || (Math.abs(disX) == 0 && Math.abs(disY) == 0);
                getParent().requestDisallowInterceptTouchEvent(canDispatch);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel reset the flag, so the next gesture starts undecided.
                downX = (int) event.getX();
                downY = (int) event.getY();
                isHorizontalScroll = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}

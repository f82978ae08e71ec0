/*
 * Gallery that shows the next banner every five seconds and moves one item per fling. Each
 * constructor arms autoScrollTask on handler, which queues message 598 and re-arms itself, and
 * handling 598 moves the selection. When fling is off, touches that drift past 5 px are refused,
 * and detaching calls release, which stops all pending scrolls.
 */
package com.zaltatro.fanxing.kugoulive.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class BannerGallery extends Gallery {

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			
			if(message.what == 598){
				int pos = getSelectedItemPosition();
		    	try {
		    	    // At the last item it steps back one instead of wrapping; for example, with 3
		    	    // items at position 2 the step goes left to 1.
		    	    if (hasNextItem(pos)) {
		    	        onScroll(null, null, 1, 0);
		    	    	onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		    	    }else{
		    	        onScroll(null, null, -1, 0);
		    	    	onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		    	    }
		    	} catch (Exception e) {
		    	    e.printStackTrace();
		    	}
				
			}
			
		};
	};
	
	private float downX = 0;
	private float downY = 0;
	private Runnable autoScrollTask = new Runnable() {

		@Override
		public void run() {
			// Dropping any queued 598 first keeps steps from piling up.
			handler.removeMessages(598);
			handler.sendEmptyMessage(598);
			scheduleAutoScroll();
		}
	};
    
    public BannerGallery(Context context){
        super(context);
        scheduleAutoScroll();
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        scheduleAutoScroll();
    }

    public BannerGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scheduleAutoScroll();
    }
    
    private boolean hasNextItem(int pos) {
        if (pos < (this.getCount() - 1)) {
            return true;
        }
        return false;
    }
    private boolean flingEnabled=true;
    public void setFling(boolean tt){
        this.flingEnabled=tt;
    }
    
    private  boolean isScrollingRight(MotionEvent e1, MotionEvent e2) {
        return (e2.getX() > e1.getX());
    }
    

	/**
     * 快速滑动时每次只切换一项
     */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(flingEnabled==false){
		    return true;
		}
		int kcode = 0;
		// A finger moving right shows the previous item, so it maps to DPAD_LEFT, and returning
		// true consumes the fling so only one item moves.
		if (isScrollingRight(e1,e2)){
		    kcode = KeyEvent.KEYCODE_DPAD_LEFT;
		}else
			kcode = KeyEvent.KEYCODE_DPAD_RIGHT;
			try {
				onKeyDown(kcode, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(flingEnabled){
			return super.onTouchEvent(event);
		}
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE: {
				// For example, a down at x=100 followed by a move to x=107 is 7 px, which is over
				// 5, so the event is refused and the Gallery never sees it.
				if (Math.abs(event.getX() - downX) > 5f
						|| Math.abs(event.getY() - downY) > 5f) {
					return false;
				}

				break;
			}
		}
		return super.onTouchEvent(event);
	};
    /**
     * 自动滚动
     */
    public void scheduleAutoScroll() {
    	// Removing first means each call restarts the 5000 ms wait rather than adding a second
    	// timer.
    	handler.removeCallbacks(autoScrollTask);
    	handler.postDelayed(autoScrollTask, 5000);
    }
    
    /**
     * 取消自动滚动
     */
    public void cancelAutoScroll() {
    	handler.removeCallbacks(autoScrollTask);
		// Also drops a queued 598 so no step runs after cancelling.
		handler.removeMessages(598);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
    
    /**
     * 释放资源
     */
    public void release() {
        setOnItemClickListener(null);
        setOnItemSelectedListener(null);
        cancelAutoScroll();
    }
    
}

/*
 * A horizontal scroll view that reports when scrolling, including a fling after the finger lifts,
 * has come to rest. On lift it checks getScrollX every 50 ms and calls onScrollStopped once two
 * checks in a row match. A new move cancels the pending check.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizotalScrollView extends HorizontalScrollView {

  private ScrollViewListener scrollListener = null;

  private boolean scrollIdle;
  private Handler handler;
  /**
   * Starting at -1 makes the first check differ from any non-negative position. For example, a
   * lift at 300 stores 300, a fling to 340 stores 340, and the next check reads 340 again and
   * reports 340.
   */
  private int lastScrollX = -1;

  public MyHorizotalScrollView(Context context) {
    super(context);
    initHandler();
  }

  public MyHorizotalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initHandler();
  }

  public MyHorizotalScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initHandler();

  }

  public void setScrollViewListener(ScrollViewListener listener) {
    scrollListener = listener;
  }

  private void initHandler() {
    handler = new Handler();
  }

  private Runnable scrollChecker = new Runnable() {
    @Override
    public void run() {
      if (MyHorizotalScrollView.this.getScrollX() == lastScrollX) { // Horizontal Scroll View is stopped
        scrollIdle = true;

        // Clears any other queued copies of this checker, such as those posted by repeated
        // ACTION_UP events.
        handler.removeCallbacks(this);

        if (scrollListener != null) {
          scrollListener.onScrollStopped(MyHorizotalScrollView.this.getScrollX());
        }
      } else {
        // HorizontalScrollView is still scrolling
        scrollIdle = false;

        lastScrollX = MyHorizotalScrollView.this.getScrollX();
        handler.postDelayed(this, 50);
      }
    }
  };

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE:
        handler.removeCallbacks(scrollChecker);
        break;
      case MotionEvent.ACTION_UP:
        handler.post(scrollChecker);
        break;
    }
    return super.onTouchEvent(ev);
  }

  public interface ScrollViewListener {
    void onScrollStopped(int scrollX);
  }
}

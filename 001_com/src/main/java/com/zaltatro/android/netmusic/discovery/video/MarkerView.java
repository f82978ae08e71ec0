/*
 * A relative layout that reports its own touch gestures to a MarkerListener. Down, move and up are
 * each passed on with the raw screen x, so the listener can drag the marker across the screen.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DebugLog;

public class MarkerView extends RelativeLayout {
  private MarkerListener listener;
  private int touchFlags;

  public MarkerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setFocusable(true);

    this.touchFlags = 0;
    this.listener = null;
  }

  public void setListener(MarkerListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // setListener must have been called before the first touch, because each handled action calls
    // the listener directly.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        listener.onMarkerTouchStart(this, event.getRawX());
        if (DebugLog.isDebug) DebugLog.log("MarkerView", " onTouchEvent markerTouchStart");
        break;
      case MotionEvent.ACTION_UP:
        listener.onMarkerTouchEnd(this);
        if (DebugLog.isDebug) DebugLog.log("MarkerView", " onTouchEvent markerTouchEnd");
        break;
      case MotionEvent.ACTION_MOVE:
        listener.onMarkerTouchMove(this, event.getRawX());
        if (DebugLog.isDebug) DebugLog.log("MarkerView", " onTouchEvent markerTouchMove");
        break;
    }
    // Returning true for every action keeps this view as the target of the gesture, so the moves
    // and the up that follow a down reach it.
    return true;
  }

  public interface MarkerListener {
    public void onMarkerTouchStart(MarkerView marker, float x);
    public void onMarkerTouchMove(MarkerView marker, float x);
    public void onMarkerTouchEnd(MarkerView marker);
  }
}

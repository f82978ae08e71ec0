/*
 * Custom RelativeLayout that reads its own touch stream to tell taps from horizontal drags, and
 * reports drags as x movement to a ContentMoveListener. onTouchEvent is the single entry point. A
 * down records the start position and time. Moves past a 20 dp dead zone become onContentMove
 * calls. An up becomes either performClick or a drag end. The moveCallback wrapper sits between
 * this gesture code and the listener given to setOnContentMoveListener. setMyEnable switches the
 * custom handling off entirely, while setEnableDrag decides whether drag callbacks fire on up,
 * move, cancel and secondary pointer down.
 */
package com.zaltatro.android.app.playbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public class PlayingBarRightRelativeLayout
  extends RelativeLayout
{
  /**
   * Holds the children already attached when init runs; it is filled once, during construction.
   */
  private ArrayList<View> childViews = new ArrayList();
  boolean unableToDrag = true;
  /**
   * Id of the pointer being tracked; -1 means none, and most touch handlers stop early on that
   * value.
   */
  protected int activePointerId = -1;
  /**
   * Time of the last down, used on up to measure how long the touch lasted.
   */
  private long downTime = System.currentTimeMillis();
  /**
   * Down coordinates; the tap test and the 20 dp dead zone are measured from these, not from the
   * last move.
   */
  private float downX = 0.0F;
  private float downY = 0.0F;
  private boolean enableDrag;
  private boolean firstDrag;
  private boolean hasMoved;
  private boolean isBeingDragged;
  /**
   * x used as the start of the next onContentMove; it is updated after every reported move and
   * whenever tracking switches to another pointer.
   */
  private float lastMotionX;
  private float lastMotionY;
  private ContentMoveListener contentMoveListener;
  private ContentMoveListener moveCallback;
  /**
   * When false, onTouchEvent hands every event to RelativeLayout's default handling.
   */
  private boolean myEnable;
  /**
   * True from down until a horizontal drag is detected; an up counts as a click only while it
   * holds.
   */
  private boolean possibleClick;
  private int touchSlop;
  
  public PlayingBarRightRelativeLayout(Context paramContext)
  {
    super(paramContext);
    this.myEnable = true;
    this.possibleClick = false;
    this.firstDrag = false;
    this.contentMoveListener = null;
    // Forwards to contentMoveListener, skips moves whose start and end x are equal, and passes 0
    // for both y arguments; each call does nothing while no listener is set.
    this.moveCallback = new ContentMoveListener()
    {
      public void onContentMove(int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3, int paramAnonymousInt4)
      {
        if (paramAnonymousInt1 == paramAnonymousInt3) {
          return;
        }
        if (PlayingBarRightRelativeLayout.this.contentMoveListener != null) {
          PlayingBarRightRelativeLayout.this.contentMoveListener.onContentMove(paramAnonymousInt1, 0, paramAnonymousInt3, 0);
        }
      }
      
      public void onDragEnd()
      {
        if (PlayingBarRightRelativeLayout.this.contentMoveListener != null) {
          PlayingBarRightRelativeLayout.this.contentMoveListener.onDragEnd();
        }
      }
      
      public void onDragStart()
      {
        if (PlayingBarRightRelativeLayout.this.contentMoveListener != null) {
          PlayingBarRightRelativeLayout.this.contentMoveListener.onDragStart();
        }
      }
    };
    init();
  }
  
  public PlayingBarRightRelativeLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.myEnable = true;
    this.possibleClick = false;
    this.firstDrag = false;
    this.contentMoveListener = null;
    // Same forwarding wrapper as in the single-argument constructor.
    this.moveCallback = new ContentMoveListener()
    {
      public void onContentMove(int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3, int paramAnonymousInt4)
      {
        if (paramAnonymousInt1 == paramAnonymousInt3) {
          return;
        }
        if (PlayingBarRightRelativeLayout.this.contentMoveListener != null) {
          PlayingBarRightRelativeLayout.this.contentMoveListener.onContentMove(paramAnonymousInt1, 0, paramAnonymousInt3, 0);
        }
      }
      
      public void onDragEnd()
      {
        if (PlayingBarRightRelativeLayout.this.contentMoveListener != null) {
          PlayingBarRightRelativeLayout.this.contentMoveListener.onDragEnd();
        }
      }
      
      public void onDragStart()
      {
        if (PlayingBarRightRelativeLayout.this.contentMoveListener != null) {
          PlayingBarRightRelativeLayout.this.contentMoveListener.onDragStart();
        }
      }
    };
    init();
  }
  
  public PlayingBarRightRelativeLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.myEnable = true;
    this.possibleClick = false;
    this.firstDrag = false;
    this.contentMoveListener = null;
    // Same forwarding wrapper as in the single-argument constructor.
    this.moveCallback = new ContentMoveListener()
    {
      public void onContentMove(int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3, int paramAnonymousInt4)
      {
        if (paramAnonymousInt1 == paramAnonymousInt3) {
          return;
        }
        if (PlayingBarRightRelativeLayout.this.contentMoveListener != null) {
          PlayingBarRightRelativeLayout.this.contentMoveListener.onContentMove(paramAnonymousInt1, 0, paramAnonymousInt3, 0);
        }
      }
      
      public void onDragEnd()
      {
        if (PlayingBarRightRelativeLayout.this.contentMoveListener != null) {
          PlayingBarRightRelativeLayout.this.contentMoveListener.onDragEnd();
        }
      }
      
      public void onDragStart()
      {
        if (PlayingBarRightRelativeLayout.this.contentMoveListener != null) {
          PlayingBarRightRelativeLayout.this.contentMoveListener.onDragStart();
        }
      }
    };
    init();
  }
  
  /**
   * Marks a drag once the tracked pointer is more than half the paging slop away from lastMotionX
   * horizontally, and further horizontally than vertically; slop 16 gives a threshold of 8 px by
   * integer division, so dx 10, dy 4 marks a drag while dx 10, dy 12 does not.
   */
  private void checkDragStart(MotionEvent paramMotionEvent)
  {
    int i = this.activePointerId;
    int j = findActivePointerIndex(paramMotionEvent, i);
    if (i == -1) {
      return;
    }
    float f1 = Math.abs(MotionEventCompat.getX(paramMotionEvent, j) - this.lastMotionX);
    float f2 = Math.abs(MotionEventCompat.getY(paramMotionEvent, j) - this.lastMotionY);
    if ((f1 > this.touchSlop / 2) && (f1 > f2)) {
      markBeingDragged();
    }
  }
  
  /**
   * Looks up the pointer's index in this event and, as a side effect, forgets the tracked pointer
   * when it is missing from the event; callers therefore re-read activePointerId after calling it.
   */
  private int findActivePointerIndex(MotionEvent paramMotionEvent, int paramInt)
  {
    int i = MotionEventCompat.findPointerIndex(paramMotionEvent, paramInt);
    if (i == -1) {
      this.activePointerId = -1;
    }
    return i;
  }
  
  /**
   * When the lifted pointer is the tracked one, tracking moves to index 1 if the lifted pointer
   * was index 0, otherwise to index 0. lastMotionX then jumps to the new pointer's x so the
   * handover is not reported as movement.
   */
  private void handlePointerUp(MotionEvent paramMotionEvent)
  {
    int i = MotionEventCompat.getActionIndex(paramMotionEvent);
    if (MotionEventCompat.getPointerId(paramMotionEvent, i) == this.activePointerId)
    {
      int j = 0;
      if (i == 0) {
        j = 1;
      }
      this.lastMotionX = MotionEventCompat.getX(paramMotionEvent, j);
      this.activePointerId = MotionEventCompat.getPointerId(paramMotionEvent, j);
    }
  }
  
  private void init()
  {
    // Paging slop from the platform ViewConfiguration, already scaled for display density.
    this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    int i = getChildCount();
    if (i <= 0) {
      return;
    }
    for (int j = 0; j < i; j++) {
      this.childViews.add(getChildAt(j));
    }
  }
  
  /**
   * A tap lasts at most 300 ms and ends within 10 px of the down point on both axes, with the
   * duration supplied by the caller; down at (50, 50) and up at (58, 45) after 200 ms is a click,
   * while the same up after 350 ms, or at (62, 45), is not.
   */
  private boolean isClickGesture(MotionEvent paramMotionEvent, long paramLong)
  {
    int i = this.activePointerId;
    int j = findActivePointerIndex(paramMotionEvent, i);
    if (i == -1) {
      return false;
    }
    float f1 = Math.abs(MotionEventCompat.getX(paramMotionEvent, j) - this.downX);
    float f2 = Math.abs(MotionEventCompat.getY(paramMotionEvent, j) - this.downY);
    if (Math.abs(paramLong) > 300L) {
      return false;
    }
    if ((f1 > 10.0F) || (f2 > 10.0F)) {
      return false;
    }
    return true;
  }
  
  /**
   * True once x is more than 20 dp, converted by DisplayUtils.dip2px, away from downX; vertical
   * movement is not considered here.
   */
  private boolean isHorizontalDrag(MotionEvent paramMotionEvent)
  {
    int i = this.activePointerId;
    int j = findActivePointerIndex(paramMotionEvent, i);
    if (i == -1) {
      return false;
    }
    float f = MotionEventCompat.getX(paramMotionEvent, j) - this.downX;
    if (Math.abs(f) > DisplayUtils.dip2px(getContext(), 20))
    {
      // On the first crossing, lastMotionX is pushed forward by the whole offset, so when it still
      // equals downX the crossing move is reported with equal start and end and moveCallback drops
      // it; downX 100, threshold 40 px and x 150 give lastMotionX 150 and a dropped 150-to-150
      // report, and the next move to 160 reports 150 to 160.
      if (this.firstDrag)
      {
        this.lastMotionX += f;
        this.firstDrag = false;
      }
      return true;
    }
    return false;
  }
  
  private void markBeingDragged()
  {
    this.isBeingDragged = true;
  }
  
  private void resetTouchState()
  {
    this.isBeingDragged = false;
    this.activePointerId = -1;
  }
  
  public boolean isMyEnable()
  {
    return this.myEnable;
  }
  
  public void setEnableDrag(boolean paramBoolean)
  {
    this.enableDrag = paramBoolean;
  }
  
  public void setIsUnableToDrag(boolean paramBoolean)
  {
    this.unableToDrag = paramBoolean;
  }
  
  public void setMyEnable(boolean paramBoolean)
  {
    this.myEnable = paramBoolean;
  }
  
  public void setOnContentMoveListener(ContentMoveListener paramContentMoveListener)
  {
    this.contentMoveListener = paramContentMoveListener;
  }
  
  /**
   * While myEnable is set, every event is consumed, so this layout keeps the whole gesture once it
   * receives the down.
   */
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    if (!this.myEnable) {
      return super.onTouchEvent(paramMotionEvent);
    }
    // Masked action codes: 0 down, 1 up, 2 move, 3 cancel, 5 secondary pointer down, 6 secondary
    // pointer up.
    switch (paramMotionEvent.getAction() & 0xFF)
    {
    case 0:
      // A down starts a fresh gesture: a tap candidate, the first drag still pending, and nothing
      // moved yet.
      this.downTime = System.currentTimeMillis();
      this.possibleClick = true;
      this.activePointerId = MotionEventCompat.getPointerId(paramMotionEvent, MotionEventCompat.getActionIndex(paramMotionEvent));
      float f7 = paramMotionEvent.getX();
      this.downX = f7;
      this.lastMotionX = f7;
      this.downY = paramMotionEvent.getY();
      this.hasMoved = false;
      this.firstDrag = true;
      break;
    case 1:
      long l = System.currentTimeMillis();
      // The tap check runs first, and a click skips drag-end handling entirely.
      if ((this.possibleClick) && (isClickGesture(paramMotionEvent, l - this.downTime)))
      {
        performClick();
        break;
      }
      int i2 = findActivePointerIndex(paramMotionEvent, this.activePointerId);
      // Drag end is reported only when a horizontal drag was detected during this gesture.
      if ((this.activePointerId != -1) && (this.hasMoved))
      {
        float f5 = MotionEventCompat.getX(paramMotionEvent, i2);
        if (this.enableDrag) {
          this.moveCallback.onDragEnd();
        }
        this.lastMotionX = f5;
        this.activePointerId = -1;
        resetTouchState();
      }
      break;
    case 2:
      // The pointer check that follows relies on findActivePointerIndex clearing activePointerId
      // when the tracked pointer has gone.
      checkDragStart(paramMotionEvent);
      int j = findActivePointerIndex(paramMotionEvent, this.activePointerId);
      if (this.activePointerId == -1) {
        break;
      }
      float f6 = MotionEventCompat.getX(paramMotionEvent, j);
      // Each move past the dead zone sends onDragStart again, then the move from lastMotionX to
      // the current x, so listeners see repeated drag starts within one gesture.
      if (isHorizontalDrag(paramMotionEvent))
      {
        this.possibleClick = false;
        if (this.enableDrag)
        {
          this.moveCallback.onDragStart();
          this.moveCallback.onContentMove((int)this.lastMotionX, 0, (int)f6, 0);
        }
        this.lastMotionX = f6;
        this.hasMoved = true;
      }
      break;
    case 3:
      // Cancel ends the gesture and reports drag end whether or not anything moved.
      this.activePointerId = -1;
      if (this.enableDrag) {
        this.moveCallback.onDragEnd();
      }
      resetTouchState();
      break;
    case 5:
      // A new pointer takes over tracking, and lastMotionX restarts at its x so the switch is not
      // reported as movement.
      int k = MotionEventCompat.getActionIndex(paramMotionEvent);
      this.lastMotionX = MotionEventCompat.getX(paramMotionEvent, k);
      this.activePointerId = MotionEventCompat.getPointerId(paramMotionEvent, k);
      if (this.enableDrag) {
        this.moveCallback.onDragStart();
      }
      break;
    case 6:
      // After tracking is handed to another pointer, drag end goes straight to moveCallback
      // without the enableDrag check used by the other actions.
      handlePointerUp(paramMotionEvent);
      int n = findActivePointerIndex(paramMotionEvent, this.activePointerId);
      if (this.activePointerId == -1) {
        break;
      }
      float f3 = MotionEventCompat.getX(paramMotionEvent, n);
      this.moveCallback.onDragEnd();
      this.lastMotionX = f3;
      break;
    default:
      break;
    }
    return true;
  }
  
  /**
   * The layout calls onContentMove with the previous x, 0, the current x and 0, in view pixels
   * truncated to int; onDragStart may arrive several times in one gesture.
   */
  public static abstract interface ContentMoveListener
  {
    public abstract void onContentMove(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
    
    public abstract void onDragEnd();
    
    public abstract void onDragStart();
  }
}

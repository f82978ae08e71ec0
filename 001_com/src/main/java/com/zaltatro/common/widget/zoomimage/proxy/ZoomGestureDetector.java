/*
 * Turns raw touch events into pinch, drag and fling callbacks on one OnGestureListener. Each event
 * goes first to a platform ScaleGestureDetector, which reports finite scale factors with their
 * focus point, and then through a switch that follows one active pointer. A drag starts only once
 * movement from the anchor point reaches the touch slop; after that each move reports its delta
 * and moves the anchor. A VelocityTracker obtained on ACTION_DOWN is fed while dragging and read
 * on ACTION_UP to decide on a fling. setOnGestureListener must be called before events arrive,
 * because the callbacks use listener without a null check.
 */
package com.zaltatro.common.widget.zoomimage.proxy;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.zaltatro.common.utils.DebugLog;
import uk.co.senab.photoview.Compat;
import uk.co.senab.photoview.gestures.GestureDetector;
import uk.co.senab.photoview.gestures.OnGestureListener;

/**
 * <br>类描述:处理单点和多点滑动
 */
public class ZoomGestureDetector implements GestureDetector {

    /**
     * Id of the pointer whose position drives dragging; -1 is the value of
     * MotionEvent.INVALID_POINTER_ID, meaning no active pointer.
     */
    private int activePointerId = -1;
    /**
     * Index of the active pointer, recomputed at the end of every onTouchEvent for use by the next
     * event; findPointerIndex gives -1 when the id is absent, which the getters below handle.
     */
    private int activePointerIndex = 0;

    protected final ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;
    protected OnGestureListener listener;

    /**
     * Anchor for the next delta, moved only while dragging, so small moves below the slop are all
     * measured from the ACTION_DOWN position.
     */
    float lastTouchX;
    float lastTouchY;
    final float touchSlop;
    final float minFlingVelocity;

    private boolean dragging;

    public ZoomGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            public boolean onScale(ScaleGestureDetector detector) {
                final float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is not passed on; returning false lets the platform
                // detector keep accumulating span instead of treating the event as handled.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector go on to deliver onScale calls for this
                // gesture.
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, mScaleListener);
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    /**
     * A bad index such as -1 makes getX(int) throw, and the catch falls back to the first
     * pointer's coordinate.
     */
    float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // The scale detector sees every event, whatever the switch below does with it, so
            // pinches are tracked even during a drag.
            scaleDetector.onTouchEvent(ev);
            final int action = ev.getAction();
            // ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_UP matches for any
            // finger.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    // A new tracker for each gesture; ACTION_UP and ACTION_CANCEL recycle it and
                    // set the field to null, which the null checks elsewhere rely on.
                    velocityTracker = VelocityTracker.obtain();
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.log("ZoomGestureDetector", "Velocity tracker is null");
                        }
                    }
                    lastTouchX = getActiveX(ev);
                    lastTouchY = getActiveY(ev);
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    final float x = getActiveX(ev);
                    final float y = getActiveY(ev);
                    // Example with a slop of 16: down at (100,100), a move to (110,110) gives a
                    // distance of about 14.1, so no drag and the anchor stays; a move to (112,112)
                    // gives about 17.0, so dragging starts and onDrag(12,12) is sent.
                    final float dx = x - lastTouchX, dy = y - lastTouchY;
                    if (!dragging) {
                        // Use Pythagoras to see if drag length is larger than touch slop
                        dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }
                    // This is a separate check and not an else branch, so the move that crosses
                    // the slop is itself delivered as a drag.
                    if (dragging) {
                        listener.onDrag(dx, dy);
                        lastTouchX = x;
                        lastTouchY = y;

                        if (null != velocityTracker) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    // Cancel sends no fling and leaves dragging as it is; dragging is reset only
                    // by the next ACTION_DOWN.
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    // Recycle Velocity Tracker
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    if (dragging) {
                        if (null != velocityTracker) {
                            // The release position becomes the fling origin passed to the
                            // listener.
                            lastTouchX = getActiveX(ev);
                            lastTouchY = getActiveY(ev);

                            // Compute velocity in pixels per second
                            velocityTracker.addMovement(ev);
                            // 1000 gives pixels per second, the same unit as the scaled minimum
                            // fling velocity.
                            velocityTracker.computeCurrentVelocity(1000);

                            final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                            // If the velocity reaches the minimum fling velocity, perform a fling
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                                // Velocities are negated before they reach onFling.
                                listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                            }
                        }
                    }

                    // Recycle Velocity Tracker
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Index of the finger that is lifting, taken from the action value.
                    final int pointerIndex = Compat.getPointerIndex(ev.getAction());
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastTouchX = ev.getX(newPointerIndex);
                        lastTouchY = ev.getY(newPointerIndex);
                    }
                    break;
                }
            }
            // With no active pointer, this looks up pointer id 0 instead.
            activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
            return true;
        } catch (IllegalArgumentException ex) {
            return true;
        }
    }

}

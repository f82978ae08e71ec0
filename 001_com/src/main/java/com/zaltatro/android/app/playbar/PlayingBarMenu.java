package com.zaltatro.android.app.playbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The play bar's sliding panel: its last child (the song row) lies over the others (the mini
 * lyric). A horizontal swipe to the right slides the row aside and opens the panel behind it; a
 * swipe back, or dismiss(), closes it. The listeners hear when opening and closing start and end.
 */
public class PlayingBarMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private static final long SETTLE_MS = 250L;

    private final int touchSlop;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;
    private boolean slidingEnabled = true;
    private boolean menuOpen;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;
    private ValueAnimator settleAnimator;
    /** How much of the row stays in view at the right edge while the panel is open. */
    private int behindOffset;
    /** While closed, a swipe opens the panel only when it starts this close to the left edge; 0: anywhere. */
    private int touchMarginThreshold;
    private boolean dragAllowed = true;

    public PlayingBarMenu(Context context) {
        this(context, null);
    }

    public PlayingBarMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayingBarMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** The part of the row (a dimension resource) that stays in view while the panel is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** Swipes that open the panel must start within this many pixels of the left edge. */
    public void setTouchmodeMarginThreshold(int threshold) {
        touchMarginThreshold = threshold;
    }

    /** The row's offset while the panel is open: the width less the part kept in view. */
    private int openOffset() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private boolean isDragAllowedAt(float x) {
        return menuOpen || touchMarginThreshold <= 0 || x <= touchMarginThreshold;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    /** Closes the panel, sliding the row back. */
    public void dismiss() {
        if (menuOpen || (settleAnimator != null && settleAnimator.isRunning())) {
            settle(false);
        }
    }

    /** Opens the panel: sliding, with the listeners told, or at once and quietly (a restored state). */
    public void openMenu(boolean animate) {
        if (animate) {
            settle(true);
        } else {
            setOpened(true);
        }
    }

    /** Puts the panel open or closed at once, telling no listener (a restored state). */
    public void setOpened(boolean open) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        menuOpen = open;
        final View front = frontView();
        if (front != null) {
            front.setTranslationX(open ? openOffset() : 0);
            if (open && getWidth() == 0) {
                // Not laid out yet: the row moves aside once the panel has its width.
                post(new Runnable() {
                    @Override
                    public void run() {
                        front.setTranslationX(menuOpen ? openOffset() : 0);
                    }
                });
            }
        }
    }

    private View frontView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || frontView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                dragAllowed = isDragAllowedAt(downX);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (dragAllowed && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View front = frontView();
        if (!slidingEnabled || front == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragAllowed = isDragAllowedAt(downX);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dragAllowed && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    float offset = startOffset + event.getX() - downX;
                    front.setTranslationX(Math.max(0, Math.min(offset, openOffset())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(front.getTranslationX() > openOffset() / 2f);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        View front = frontView();
        startOffset = front == null ? 0 : front.getTranslationX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void settle(final boolean open) {
        final View front = frontView();
        if (front == null) {
            return;
        }
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (open) {
            if (!menuOpen && openListener != null) {
                openListener.onOpen();
            }
        } else if (menuOpen && closeListener != null) {
            closeListener.onClose();
        }
        settleAnimator = ValueAnimator.ofFloat(front.getTranslationX(), open ? openOffset() : 0);
        settleAnimator.setDuration(SETTLE_MS);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                front.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                boolean changed = menuOpen != open;
                menuOpen = open;
                if (!changed) {
                    return;
                }
                if (open) {
                    if (openedListener != null) {
                        openedListener.onOpened();
                    }
                } else if (closedListener != null) {
                    closedListener.onClosed();
                }
            }
        });
        settleAnimator.start();
    }
}

package com.zaltatro.android.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.android.app.draglistview.DragSortListView;

/**
 * A list (with drag to sort) whose first header is a slide header: a background image with the
 * page's header view over it. Pulling the list down at its top stretches the header, up to its own
 * height again; on release it rolls back, and the roll-back listener follows it.
 */
public class KGPullListView extends DragSortListView {

    /** Followed while the stretched header rolls back after the finger left the list. */
    public interface RollBackListener {
        /**
         * @param left share of the stretch still shown, from 1 down to 0
         * @param pulled the stretch that was reached, as a share of the header's height
         * @param touching whether a finger holds the list again
         */
        void onRollBack(KGPullListView view, float left, float pulled, boolean touching);

        void onRollBackDone(KGPullListView view);
    }

    /** The slide header: its background image fills its height, the page's header view sits on it. */
    public static class SlideHeaderView extends FrameLayout {
        private final ImageView background;
        private View content;

        public SlideHeaderView(Context context) {
            super(context);
            background = new ImageView(context);
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(background, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /** Gives the background a fixed height, so a stretch shows the header's own background below it. */
        public void setSlideHeaderBackgroundHeight(int height) {
            background.getLayoutParams().height = height;
            background.requestLayout();
        }

        void setContent(View view, int gravity) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            if (view != null) {
                // A page may hand over a view of its own layout (R.id.header_root): it moves here.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            }
        }

        void setContentGravity(int gravity) {
            if (content != null) {
                ((LayoutParams) content.getLayoutParams()).gravity = gravity;
                content.requestLayout();
            }
        }
    }

    /** With this type, the header view moves down with the stretch; otherwise it stays at the top. */
    private static final int MOVE_DOWN_WITH_STRETCH = 2;
    /** A pull moves the header by this share of the finger's way. */
    private static final float PULL_RESISTANCE = 0.5f;
    private static final long ROLL_BACK_MS = 300;

    private SlideHeaderView slideHeader;
    private boolean headerAdded;
    private boolean slideEnable = true;
    private int defaultHeight;
    private int moveDownType;
    private int stretch;
    private int maxStretch;
    private float lastTouchY = -1;
    private boolean pulling;
    private ValueAnimator rollBack;
    private RollBackListener rollBackListener;

    public KGPullListView(Context context) {
        super(context);
    }

    public KGPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlideEnable(boolean enable) {
        slideEnable = enable;
        if (!enable) {
            resetSlideState();
        }
    }

    /** Puts the view in the slide header, which becomes the list's first header. */
    public void setSlideHeaderView(View view) {
        SlideHeaderView header = getSlideHeaderView();
        header.setContent(view, contentGravity());
        if (!headerAdded) {
            headerAdded = true;
            // Pages set the slide header before their other headers, so it comes first.
            addHeaderView(header, null, false);
        }
        applyHeight();
    }

    public SlideHeaderView getSlideHeaderView() {
        if (slideHeader == null) {
            slideHeader = new SlideHeaderView(getContext());
            slideHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    defaultHeight > 0 ? defaultHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return slideHeader;
    }

    public void setDefaultSlideHeaderViewHeight(int height) {
        defaultHeight = height;
        applyHeight();
    }

    public void setSlideHeaderViewMoveDownType(int type) {
        moveDownType = type;
        getSlideHeaderView().setContentGravity(contentGravity());
    }

    public void setSlideHeaderBackground(int resId) {
        getSlideHeaderView().background.setImageResource(resId);
    }

    public void setSlideHeaderBackground(Bitmap bitmap) {
        getSlideHeaderView().background.setImageBitmap(bitmap);
    }

    public void setOnRollBackListener(RollBackListener listener) {
        rollBackListener = listener;
    }

    /** Drops any stretch at once, without a roll back. */
    public void resetSlideState() {
        if (rollBack != null) {
            rollBack.cancel();
            rollBack = null;
        }
        pulling = false;
        lastTouchY = -1;
        stretch = 0;
        maxStretch = 0;
        applyHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideEnable || slideHeader == null || slideHeader.getParent() != this || isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                if (rollBack != null) {
                    rollBack.cancel();
                    rollBack = null;
                    if (rollBackListener != null) {
                        rollBackListener.onRollBack(this, stretchShare(stretch), stretchShare(maxStretch), true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float dy = lastTouchY < 0 ? 0 : y - lastTouchY;
                lastTouchY = y;
                boolean atTop = getFirstVisiblePosition() == 0 && slideHeader.getTop() >= 0;
                if (atTop && (dy > 0 || stretch > 0)) {
                    int limit = defaultHeight > 0 ? defaultHeight : slideHeader.getHeight();
                    stretch = Math.max(0, Math.min(limit, stretch + (int) (dy * PULL_RESISTANCE)));
                    maxStretch = Math.max(maxStretch, stretch);
                    pulling = stretch > 0;
                    applyHeight();
                    if (pulling) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchY = -1;
                if (stretch > 0) {
                    startRollBack();
                    if (pulling) {
                        pulling = false;
                        // The list saw the pull as a scroll at its top; it is told the gesture ended.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRollBack() {
        final int from = stretch;
        final float pulled = stretchShare(maxStretch);
        rollBack = ValueAnimator.ofInt(from, 0);
        rollBack.setDuration(ROLL_BACK_MS);
        rollBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                stretch = (Integer) animation.getAnimatedValue();
                applyHeight();
                if (rollBackListener != null) {
                    rollBackListener.onRollBack(KGPullListView.this, (float) stretch / from, pulled, false);
                }
                if (stretch == 0 && rollBack == animation) {
                    rollBack = null;
                    maxStretch = 0;
                    if (rollBackListener != null) {
                        rollBackListener.onRollBackDone(KGPullListView.this);
                    }
                }
            }
        });
        rollBack.start();
    }

    private float stretchShare(int value) {
        int base = defaultHeight > 0 ? defaultHeight : (slideHeader == null ? 0 : slideHeader.getHeight());
        return base > 0 ? (float) value / base : 0f;
    }

    private int contentGravity() {
        return moveDownType == MOVE_DOWN_WITH_STRETCH ? Gravity.BOTTOM : Gravity.TOP;
    }

    private void applyHeight() {
        if (slideHeader == null || defaultHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = slideHeader.getLayoutParams();
        params.height = defaultHeight + stretch;
        slideHeader.setLayoutParams(params);
    }
}

package com.zaltatro.android.common.widget.animation;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows a page header's scroll: the progress is the scroll offset over the range (0 to 1). The
 * added views take the animation at that progress; the target view's background takes the progress
 * as its alpha (a title bar that fills in as the header scrolls away).
 */
public class HeaderAnimator {

    /** What the added views do at a progress (0 to 1). */
    public interface Animation {
        void apply(View view, float progress);
    }

    private final List<View> views = new ArrayList<View>();
    private View targetView;
    private Animation animation;
    private int range;
    private int offset;

    public void setRange(int range) {
        this.range = range;
    }

    public void addView(View view) {
        if (view != null) {
            views.add(view);
        }
    }

    public HeaderAnimator setAnimation(Animation animation) {
        this.animation = animation;
        return this;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void updateScroll(int scrollY) {
        setOffset(scrollY);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        float progress = getProgress();
        if (animation != null) {
            for (View view : views) {
                animation.apply(view, progress);
            }
        }
        if (targetView != null) {
            Drawable background = targetView.getBackground();
            if (background != null) {
                background.mutate().setAlpha((int) (progress * 255));
            }
        }
    }

    public float getProgress() {
        if (range <= 0) {
            return offset > 0 ? 1f : 0f;
        }
        return Math.max(0f, Math.min(1f, offset / (float) range));
    }
}

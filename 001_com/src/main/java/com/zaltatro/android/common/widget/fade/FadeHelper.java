package com.zaltatro.android.common.widget.fade;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Fades a view as an anchor view moves up the screen: the progress is how far the anchor has
 * moved up from where it was first seen, over the fade distance (0 to 1), and the effect applies
 * it to the fade view.
 */
public class FadeHelper {

    /** What the fade view does at a progress (0 to 1). */
    public interface FadeEffect {
        void apply(View view, float progress);
    }

    private View anchorView;
    private View fadeView;
    private FadeEffect fadeEffect;
    private int fadeDistance;
    private int startY = Integer.MIN_VALUE;
    private final int[] location = new int[2];

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    update();
                }
            };

    public void setFadeDistance(int fadeDistance) {
        this.fadeDistance = fadeDistance;
    }

    public void setAnchorView(View anchorView) {
        if (this.anchorView != null) {
            this.anchorView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        this.anchorView = anchorView;
        startY = Integer.MIN_VALUE;
        if (anchorView != null) {
            anchorView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    public void setFadeView(View fadeView) {
        this.fadeView = fadeView;
    }

    public void setFadeEffect(FadeEffect fadeEffect) {
        this.fadeEffect = fadeEffect;
    }

    private void update() {
        if (anchorView == null || fadeView == null || fadeEffect == null) {
            return;
        }
        anchorView.getLocationOnScreen(location);
        if (startY == Integer.MIN_VALUE) {
            startY = location[1];
        }
        int moved = startY - location[1];
        float progress;
        if (fadeDistance <= 0) {
            progress = moved > 0 ? 1f : 0f;
        } else {
            progress = Math.max(0f, Math.min(1f, moved / (float) fadeDistance));
        }
        fadeEffect.apply(fadeView, progress);
    }
}

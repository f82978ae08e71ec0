/*
 * Animates a row of up to seven ImageView dots in a FrameLayout that marks the current banner
 * page. animateIndicator slides every dot about one slot left or right over 100 ms and lights the
 * dot that will land in the centre. When the slide ends, it moves one child from one end of the
 * layout to the other, and resetIndicator snaps each dot back to the fixed slot tables. The
 * running animator is stored as a tag on the layout, so calls that overlap a running slide are
 * dropped rather than queued.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class BannerIndicatorHelper {
    /**
     * These are per-slot tables indexed by child position, with seven entries each and slot 3 as
     * the centre and largest dot. The layout must not hold more children than this, or the loops
     * index past the end.
     */
    private static final float[] indicatorWidths = {3, 3, 4, 5, 4, 3, 3};
    private static final float[] indicatorHeights = {3.5f, 3.5f, 4.5f, 5.5f, 4.5f, 3.5f, 3.5f};
    private static final float[] indicatorMargins = {-8, 0, 8, 17, 27, 36, 44};

    static {
        // The tables are converted once at class load, so from then on they hold whole pixel
        // values, and the dp literals above are only the source.
        convertArrayToPx(indicatorWidths);
        convertArrayToPx(indicatorHeights);
        convertArrayToPx(indicatorMargins);
    }

    public static int dpToPx(float dpi) {
        return DisplayUtils.dpToPx(dpi);
    }

    public static void animateIndicator(final FrameLayout indicatorsLayout, final boolean forward) {
        // A slide that is still running wins, so a second call within its 100 ms is ignored, not
        // queued.
        final ValueAnimator previousAnimator = (ValueAnimator) indicatorsLayout.getTag(R.id.hw_vip_rec_banner_indicator_ani);
        if (previousAnimator != null && previousAnimator.isRunning()) {
            return;
        }
        // Forward shifts the dots left by 9 dp and backward shifts them right. For example, the
        // dot at slot 4 (27 dp) ends near 18 dp, close to slot 3's 17 dp, and the end listener
        // then snaps it exactly.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, forward ? dpToPx(-9) : dpToPx(9));
        valueAnimator.setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                for (int i = 0; i < indicatorsLayout.getChildCount(); i++) {
                    ImageView child = (ImageView) indicatorsLayout.getChildAt(i);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
                    layoutParams.leftMargin = (int) (indicatorMargins[i] + (int) (animation.getAnimatedValue()));
                    child.setLayoutParams(layoutParams);
                    // This lights the dot that becomes the centre after the rotation: slot 4 when
                    // moving forward and slot 2 when moving back.
                    if ((!forward) && (i == 2) || (forward) && (i == 4)) {
                        child.setAlpha(1f);
                    } else {
                        child.setAlpha(0.3f);
                    }
                }
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Forward moves the first child to the end, so old slot 4 becomes slot 3; backward
                // does the reverse, so old slot 2 becomes slot 3. resetIndicator must run after
                // the move because it assigns table values by child index.
                if (!forward) {
                    moveLastToStart(indicatorsLayout);
                } else {
                    moveFirstToEnd(indicatorsLayout);
                }
                resetIndicator(indicatorsLayout);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        });
        valueAnimator.start();
        indicatorsLayout.setTag(R.id.hw_vip_rec_banner_indicator_ani, valueAnimator);
    }

    public static void moveFirstToEnd(FrameLayout indicatorsLayout) {
        View firstChild = indicatorsLayout.getChildAt(0);
        indicatorsLayout.removeViewAt(0);
        indicatorsLayout.addView(firstChild);
    }

    public static void moveLastToStart(FrameLayout indicatorsLayout) {
        View lastChild = indicatorsLayout.getChildAt(indicatorsLayout.getChildCount() - 1);
        indicatorsLayout.removeViewAt(indicatorsLayout.getChildCount() - 1);
        indicatorsLayout.addView(lastChild, 0);
    }

    private static void convertArrayToPx(float[] lWidth) {
        for (int i = 0; i < lWidth.length; i++) {
            lWidth[i] = dpToPx(lWidth[i]);
        }
    }

    /**
     * Each child gets the margin, width and height of its slot, and only slot 3 gets full alpha.
     */
    public static void resetIndicator(FrameLayout indicatorsLayout) {
        for (int i = 0; i < indicatorsLayout.getChildCount(); i++) {
            ImageView child = (ImageView) indicatorsLayout.getChildAt(i);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            layoutParams.leftMargin = (int) indicatorMargins[i];
            layoutParams.width = (int) indicatorWidths[i];
            layoutParams.height = (int) indicatorHeights[i];
            child.setLayoutParams(layoutParams);
            if (i == 3) {
                child.setAlpha(1f);
            } else {
                child.setAlpha(0.3f);
            }
        }

    }
}

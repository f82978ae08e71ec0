/*
 * Swaps images by crossfading between two stacked image views inflated from a layout. crossfadeTo
 * puts the new bitmap into the hidden view and returns an unstarted AnimatorSet, which fades the
 * shown view out and the hidden one in over 400 ms. The call then flips which view counts as
 * showing. The very first call returns null and simply makes the new image opaque, so callers must
 * handle a null animator and start the set themselves. updateTag and isSameTag let callers skip an
 * image they already showed.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntRange;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;
import com.zaltatro.viper.R;

public class CrossfadeImageView extends RelativeLayout {

    protected KGUIImageView frontImage;
    protected KGUIImageView backImage;
    /**
     * True while frontImage is the one on display; it flips on every crossfadeTo call, before any
     * animation runs.
     */
    protected boolean showingFirst = true;
    private int animDuration = 400;
    /**
     * Stays false until the first crossfade request.
     */
    private boolean firstShown = false;
    /**
     * Volatile, so a tag written in updateTag is seen by isSameTag on other threads.
     */
    private volatile Object imageTag;

    protected void initViews(Context c) {
        LayoutInflater inflater = LayoutInflater.from(c);
        inflater.inflate(R.layout.crossfade_image_layout, this, true);
        frontImage = findViewById(R.id.cross_fade_image1);
        backImage = findViewById(R.id.cross_fade_image2);
        this.onInit();
    }

    private AnimatorSet createCrossfade(final ImageView outView, final ImageView inView) {

        if (!firstShown) {
            firstShown = true;
            // The first image gets no fade: it appears at once and no animator is built.
            inView.setAlpha(1f);
            return null;
        }
        // The incoming view starts transparent so the set can fade it in from 0.
        inView.setAlpha(0f);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(outView, "alpha", 1f, 0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(inView, "alpha", 0f, 1f);
        AnimatorSet fadeInOut = new AnimatorSet();
        fadeInOut.playTogether(fadeOut, fadeIn);
        fadeInOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                DebugLog.error("PlayerImmerseModeHelper", "CrossfadeImageView::onAnimationCancel() called with!!!!!!!!!!!!!!!!!");
                // A cancelled fade jumps straight to its end state, with the new image fully shown
                // and the old one hidden.
                inView.setAlpha(1f);
                outView.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeInOut.setDuration(getAnimDuration());
        return fadeInOut;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    private void onInit() {

    }

    public CrossfadeImageView(Context context) {
        super(context);
        this.initViews(context);
    }

    public CrossfadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public CrossfadeImageView(Context context, AttributeSet attrs, @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int defStyle) {
        super(context, attrs, defStyle);
        this.initViews(context);
    }

    public boolean isSameTag(Object tag) {
        // tag must not be null; the stored tag is null before any updateTag, so a non-null tag
        // never matches then.
        return tag.equals(imageTag);
    }

    /**
     * Synchronized so the compare and the store happen together: of two callers with the same new
     * tag, only the first gets true.
     */
    public synchronized boolean updateTag(Object tag) {
        if (isSameTag(tag))
            return false;
        this.imageTag = tag;
        return true;
    }


    public AnimatorSet crossfadeTo(Bitmap bitmap) {
        AnimatorSet animator;
        // Example: the first call loads backImage and shows it at once, the second loads
        // frontImage and fades backImage out, and the third loads backImage again.
        if (showingFirst) {
            backImage.setImageBitmap(bitmap);
            animator = this.createCrossfade(frontImage, backImage);
        } else {
            frontImage.setImageBitmap(bitmap);
            animator = this.createCrossfade(backImage, frontImage);
        }
        showingFirst = !showingFirst;
        return animator;
    }
}

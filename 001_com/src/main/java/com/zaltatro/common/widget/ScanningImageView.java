/*
 * Plays a frame animation drawable as the image of an ImageView. The animation is started and
 * stopped from attach, size and visibility callbacks. startScanAnimation only runs the animation
 * once the view has a width and is visible, and stopScanAnimation runs whenever the view is
 * detached or hidden. Both methods ignore an image that is not an AnimationDrawable.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;

public class ScanningImageView extends ImageView {
    /**
     * No single-argument constructor is declared, so this view can only be created with an
     * AttributeSet, such as from XML.
     */
    public ScanningImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Check if an image resource is set to avoid duplicate setting
        Drawable imageResId = getDrawable();
        // An image set through XML takes priority; the built-in scanning frames are used only when
        // there is none. The cast assumes that resource is an AnimationDrawable.
        if (imageResId == null) {
            AnimationDrawable screenShotScanningAnim = (AnimationDrawable) context.getResources().getDrawable(
                    ResourceIds.drawable.img_scanning);
            setImageDrawable(screenShotScanningAnim);
        }
    }

    /**
     * start scan animation
     * 
     */
    public void startScanAnimation() {
        // Check the view is actually drawn.
        if (getWidth() > 0 && getVisibility() == View.VISIBLE) {
            Drawable background = getDrawable();
            if (background != null) {
                if (background instanceof AnimationDrawable) {
                    AnimationDrawable anim = (AnimationDrawable) background;
                    // The isRunning checks keep repeated callbacks from restarting the animation
                    // from its first frame.
                    if (!anim.isRunning()) {
                        anim.start();
                    }
                }
            }
        }
    }

    /**
     * stop scan animation
     * 
     */
    public void stopScanAnimation() {
        Drawable background = getDrawable();
        if (background != null) {
            if (background instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) background;
                if (anim.isRunning()) {
                    anim.stop();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // On attach the size may still be 0, so the start can be a no-op here. onSizeChanged then
        // starts it after the first layout.
        startScanAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopScanAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0) {
            startScanAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // visibility belongs to changedView, which may be an ancestor. startScanAnimation also
        // checks this view's own visibility, so a showing ancestor does not start a hidden view.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            stopScanAnimation();
        } else {
            startScanAnimation();
        }
    }

}

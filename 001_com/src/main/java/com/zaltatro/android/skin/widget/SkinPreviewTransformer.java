/*
 * Scales, shifts and fades ViewPager pages by their offset from the centre page. It keeps two
 * neighbours visible on each side and gives pages further out zero alpha. Scale falls from
 * centerScale at 0 to minScale at ±1, then keeps shrinking toward ±2.
 */
package com.zaltatro.android.skin.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class SkinPreviewTransformer implements ViewPager.PageTransformer {
    private float minScale = 0.52f;
    private float centerScale = 0.72f;
    private static float fadeFactor = 0.40f;
    private float translationFactor = 0.32f;

    private float scaleX;
    private float scaleY;
    private float interpolatedScale;
    private float translationX;
    private float alphaFade;

    private float aspectRatio;

    /**
     * minScale and translationFactor follow from the centre scale: 0.72 gives a minimum of 0.504
     * and a factor of 0.32.
     */
    public void setCenterScale(float centerScale) {
        this.centerScale = centerScale;
        this.minScale = centerScale * 0.7f;

        translationFactor = 1.04f - centerScale;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void transformPage(View view, float position) {
        view.setTag(position);
        if (position < -2 || position > 2) {
            view.setAlpha(0f);
            return;
        }

        final float pageWidth = view.getWidth();
        final float pageHeight = view.getHeight();

        view.setAlpha(1f);
        // Fade is 0.4 per page of distance, and the outer branches fix it at 0.4.
        alphaFade = Math.abs(position) * fadeFactor;

        if (position <= 2 && position >= 1) {
            interpolatedScale = minScale - (position - 1) * (centerScale - minScale);
            translationX = -position * translationFactor * pageWidth - (minScale - interpolatedScale) * pageWidth;
            alphaFade = fadeFactor;
        } else if (position < 0 && position >= -1) {
            interpolatedScale = minScale + (centerScale - minScale) * Math.abs(1 + position);
            translationX = Math.abs(position) * translationFactor * pageWidth;
        } else if (position < -1 && position >= -2) {
            interpolatedScale = minScale - (centerScale - minScale) * Math.abs(-1 - position);
            translationX = Math.abs(position) * translationFactor * pageWidth + (minScale - interpolatedScale) * pageWidth;
            alphaFade = fadeFactor;

        } else if (position >= 0) {
            // Covers positions from 0 up to 1. With the default scales 0.72 and 0.52 and factor
            // 0.32, position 0.5 gives scale 0.62, a shift of -0.16 page widths and alpha 0.8.
            interpolatedScale = minScale + (centerScale - minScale) * Math.abs(1 - position);
            translationX = -position * translationFactor * pageWidth;
        }

        // These two lines reduce to scaleX = interpolatedScale * aspectRatio * 9 / 16, whatever
        // the page size. aspectRatio starts at 0, so both scales stay 0 until setAspectRatio is
        // called.
        scaleY = interpolatedScale * pageWidth / pageHeight*aspectRatio;
        scaleX = pageHeight * 9 * scaleY / (pageWidth * 16);

        view.setAlpha(1-alphaFade);

        view.setScaleX(scaleX);
        view.setScaleY(scaleY);

        view.setTranslationX(translationX);
    }
}

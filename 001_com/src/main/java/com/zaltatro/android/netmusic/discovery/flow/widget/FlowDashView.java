/*
 * Draws one row of short texts after an optional icon, replacing TextView's own text drawing.
 * measureWidth places the texts left to right with gaps between them. When they do not fit, it
 * cuts the first text with a "..." suffix and moves the later texts left. onMeasure uses that
 * width unless the width is fixed, onSizeChanged centres the baseline and icon vertically, and
 * draw paints the background, the icon and the stored texts. Callers set the icon, gaps and texts
 * first. gaps[0] follows the icon, gaps[i+1] follows text i, and gaps[2] is also kept free at the
 * right.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.Arrays;

@SuppressLint("AppCompatCustomView")
public class FlowDashView extends TextView implements SkinAware {

    protected Paint paint;
    protected Drawable icon;
     private String[] texts;
     /**
      * Copy of texts with the first entry possibly shortened; this, not texts, is what draw
      * paints.
      */
     private String[] ellipsizedTexts;
     private int[] gaps;

     /**
      * Left x of each text, resized to the text count; empty texts keep whatever value was there.
      */
     private float[] itemX;
     private float textBaseline, iconY;
     private float lineHeight;
     private Paint.FontMetrics fontMetrics;

    public FlowDashView(Context context) {
        super(context);
        init();
    }

    public FlowDashView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowDashView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FlowDashView setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    private void init() {
        paint = getPaint();
        itemX = new float[3];
        fontMetrics = new Paint.FontMetrics();
        paint.getFontMetrics(fontMetrics);
        // Line height is taken once, at construction, from the paint's text size at that time.
        lineHeight = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int finalHeight, finalWidth;
        if (heightMode == MeasureSpec.EXACTLY) {
            finalHeight = heightSize;
        } else {
            // Height is the taller of the icon and one text line plus vertical padding, rounded to
            // nearest: a 20.4 px line, an 18 px icon and 4 px padding on each side give
            // (int)(28.9) = 28.
            float contentHeight = Math.max(icon == null ? 0 : icon.getBounds().height(), lineHeight);
            finalHeight = (int) (getPaddingBottom() + getPaddingTop() + contentHeight + 0.5f);
        }
        if (widthMode == MeasureSpec.EXACTLY) {
            finalWidth = widthSize;
        } else {
            // When the width is not fixed, measureWidth lays out the texts and returns the used
            // width capped at the spec size.
            finalWidth = measureWidth(widthSize);
        }
        setMeasuredDimension(finalWidth , finalHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int height = getHeight();
        // Centres the line box vertically: height 40, line height 20 and a font bottom of 5 give a
        // baseline of (40 + 20) / 2 - 5 = 25.
        textBaseline = (height+lineHeight)/2f - fontMetrics.bottom;
        if (icon != null) {
            iconY = (height - icon.getBounds().height()) / 2.0f;
        }
    }

    public FlowDashView setGaps(int[] gaps) {
        this.gaps = gaps;
        return this;
    }

    public FlowDashView setTexts(String... texts) {
        if (texts == null)
            return this;

        this.texts = texts;
        return this;
    }

    public int measureWidth(final int width) {
        String[] items = this.texts;
        if (items == null)
            return width;

        ellipsizedTexts = Arrays.copyOf(items, items.length);
        // Text starts after the left padding, plus the icon width and gaps[0] when the icon has a
        // positive width.
        float x = getPaddingLeft() + ((icon == null ? 0 : icon.getBounds().width()) > 0 ? icon.getBounds().width() + gaps[0] : 0);
        // Room left for the first text: the larger of the current and given width, minus the
        // start, gaps[2] and right padding; the loop then subtracts every later item's width.
        float availableWidth = Math.max(getWidth(), width) - x - gaps[2] - getPaddingRight();
        if (itemX.length != this.texts.length)
            itemX = new float[this.texts.length];
        float[] itemWidth = new float[this.texts.length];
        for (int i = 0; i < this.texts.length; i++) {
            if (TextUtils.isEmpty(this.texts[i])) {
                continue;
            }
            itemX[i] = x;
            // Each item's width includes the gap that follows it. Example: with no padding or
            // icon, gaps {0, 8, 8} and texts 100 and 50 px wide in a 150 px view, item 0 takes 108
            // px at x 0, item 1 takes 58 px at x 108, and 150 - 8 - 58 leaves 84 px for item 0.
            itemWidth[i] = (paint.measureText(this.texts[i])) + gaps[i + 1];
            x += itemWidth[i];
            availableWidth -= (i < 1 ? 0 : itemWidth[i]);
        }
        ellipsize(availableWidth, itemWidth[0]);
        // Returns the full row width plus right padding, but never more than the width it was
        // given.
        return Math.min((int) (x + getPaddingRight()), width);
    }

    /**
     * Does nothing when the first text fits. Otherwise breakText counts how many characters fit in
     * the room, less the suffix and gaps[1], and the later texts shift left by the overflow. In
     * the 108 px text with 84 px of room, the shift is 24 px, moving item 1 from 108 to 84. When
     * no character fits, the first text is blanked and later texts shift left by its whole width.
     */
    private void ellipsize(float availableWidth, float firstWidth) {
        if (availableWidth < firstWidth) {
            String suffix = "...";
            float ellipsizedWidth = availableWidth - paint.measureText(suffix);
            int end = paint.breakText(texts[0], 0, texts[0].length(), true, ellipsizedWidth - gaps[1], null);
            if (end > 0) {
                ellipsizedTexts[0] = this.texts[0].substring(0, end) + suffix;
                firstWidth -= availableWidth;
            } else {
                ellipsizedTexts[0] = "";
            }
            for (int i = 1; i < itemX.length; i++) {
                itemX[i] -= firstWidth;
            }

        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (getBackground() != null)
            getBackground().draw(canvas);

        if (icon != null && icon.getBounds().width() > 0) {
            canvas.save();
            canvas.translate(getPaddingLeft(), iconY);
            icon.draw(canvas);
            canvas.restore();
        }
        if (ellipsizedTexts != null) {
            for (int i = 0; i < ellipsizedTexts.length; i++) {
                if (TextUtils.isEmpty(ellipsizedTexts[i])) {
                    continue;
                }
                canvas.save();
                // All texts share one baseline and differ only in their stored x positions.
                canvas.drawText(ellipsizedTexts[i], itemX[i], textBaseline, paint);
                canvas.restore();
            }
        }
    }


    @Override
    public void applySkin() {

    }
}

/*
 * Draws a tooltip bubble: a rounded rectangle with centered text and an arrow bitmap that sticks
 * out of one side, chosen by arrowMode (0 top, 1 left, 2 bottom, 3 right). The constructors read
 * the mode and corner radius from styled attributes, decode the arrow bitmap and cache the text
 * metrics. onMeasure sizes the view to the text plus padding plus the arrow's depth along the
 * arrow's axis. Each layout pass calls layoutArrow, which fills frameRect, arrowMatrix and the
 * text origin that draw then paints. alignToViewDelayed sets arrowOffset so the arrow points at
 * the center of another view.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.viper.R;

public class ArrowTipsView extends TextView {
    /**
     * Paints both the rounded frame and the arrow bitmap; setFrameColor gives it a SRC_IN color
     * filter so the bitmap takes the frame color.
     */
    private Paint framePaint = new Paint();
    /**
     * The TextView's own paint, assigned in initFromAttributes; setTextColor and every text
     * measurement here use it.
     */
    private Paint textPaint = null;
    private float radius = 8.0f;
    private String tipsText = "";
    private int arrowMode = 0;
    /**
     * Bitmap size in pixels. arrowHeight is the depth the arrow adds on its side; for left and
     * right arrows the rotated footprint is arrowHeight wide and arrowWidth tall.
     */
    private int arrowWidth;
    private int arrowHeight;
    private Bitmap arrowBitmap;
    private RectF               frameRect = new RectF();
    private Matrix              arrowMatrix = new Matrix();
    /**
     * Baseline origin for drawText, recomputed in layoutArrow.
     */
    private float               textX = 0;
    private float               textY = 0;
    private float               textWidth;
    private float               textHeight;
    /**
     * Pixels that shift the arrow along its edge from the centered position, used as given in
     * layoutArrow; positive moves right for top and bottom arrows and down for side arrows.
     */
    private int                 arrowOffset;
    private View                alignView;

    public ArrowTipsView(Context context) {
        super(context);
        // Passing null keeps the field defaults, mode 0 and radius 8.
        initFromAttributes(null);
    }

    public ArrowTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context.obtainStyledAttributes(attrs, R.styleable.ArrowTipsView));
    }

    public ArrowTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context.obtainStyledAttributes(attrs, R.styleable.ArrowTipsView));
    }

    public void setTipsText(String text) {
        if (tipsText.equals(text))
            return;
        // tipsText is kept apart from the TextView's text, so this changes only what draw paints.
        tipsText = text;
        textWidth = textPaint.measureText(text);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent plus leading is the full line height.
        textHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
        // The measured size is derived from textWidth and textHeight, so a new text needs a new
        // measure.
        requestLayout();
        invalidate();
    }

    public void setArrowMode(int arrowMode) {
        if (this.arrowMode == arrowMode)
            return;
        this.arrowMode = arrowMode;
        // requestLayout re-measures, because the arrow depth moves to the other axis, and the
        // following layout call runs layoutArrow.
        requestLayout();
    }

    public void setRadius(float radius) {
        if (this.radius == radius)
            return;
        this.radius = radius;
        // The radius only affects drawing, so no new layout is needed.
        invalidate();
    }

    public void setArrowOffset(int offset) {
        if (this.arrowOffset == offset)
            return;
        this.arrowOffset = offset;
        // The size does not change, so the arrow matrix is rebuilt directly instead of waiting for
        // a layout pass.
        layoutArrow();
        invalidate();
    }

    public void setAlignView(View view) {
        alignView = view;
    }

    public void alignToView(View view) {
        alignToViewDelayed(view, 0);
    }

    public void alignToViewDelayed(final View view, final int delay) {
        // Posting runs the measurement on the UI thread after the current message and the given
        // delay in ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null)
                    return;
                int loc1[] = new int[2];
                int loc2[] = new int[2];
                int pos1 = 0, pos2 = 0;

                view.getLocationOnScreen(loc1);
                getLocationOnScreen(loc2);
                // Top and bottom arrows align horizontal centers and side arrows vertical centers;
                // other modes leave both at 0 and set the offset to 0. Example: a target at screen
                // x 100 with width 40 has center 120, this view at x 50 with width 200 has center
                // 150, so the offset is -30 and the arrow moves 30 px left.
                switch (arrowMode) {
                    case 0:
                    case 2:
                        pos1 = loc1[0] + view.getWidth() / 2;
                        pos2 = loc2[0] + getWidth() / 2;
                        break;
                    case 1:
                    case 3:
                        pos1 = loc1[1] + view.getHeight() / 2;
                        pos2 = loc2[1] + getHeight() / 2;
                        break;
                }
                setArrowOffset(pos1 - pos2);
            }
        }, delay);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // super.onMeasure runs first for TextView's own work, but its result is replaced by
        // setMeasuredDimension below.
        super.onMeasure(widthSpec, heightSpec);
        int widthMode = MeasureSpec.getMode(widthSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int measureSize;

        // For AT_MOST and UNSPECIFIED the width is computed from content alone. Example: padding
        // 10 + 10 and textWidth 59.6 give 10 + 10 + (int) 60.1 = 80, plus arrowHeight for side
        // arrows; adding 0.5 before the cast rounds to nearest.
        if (widthMode != MeasureSpec.EXACTLY) {
            measureSize = getPaddingLeft() + getPaddingRight() + (int)(textWidth + 0.5f);
            switch (arrowMode) {
                case 1:
                case 3:
                    measureSize += arrowHeight;
                    break;
            }
            widthSize = measureSize;
        }
        // Height follows the same rule, with the arrow depth added for top and bottom arrows.
        if (heightMode != MeasureSpec.EXACTLY) {
            measureSize = getPaddingBottom() + getPaddingTop() + (int)(textHeight + 0.5f);
            switch (arrowMode) {
                case 0:
                case 2:
                    measureSize += arrowHeight;
                    break;
            }
            heightSize = measureSize;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void draw(Canvas canvas) {
        // The arrow is painted before the frame so the frame covers any overlap at the arrow's
        // base; the inherited TextView drawing is not called, so only these three items appear.
        canvas.drawBitmap(arrowBitmap, arrowMatrix ,framePaint);
        canvas.drawRoundRect(frameRect, radius, radius, framePaint);
        canvas.drawText(tipsText, textX, textY, textPaint);
    }

    public void setFrameColor(int color) {
        framePaint.setColor(color);
        // setColor colors the rounded rectangle; SRC_IN keeps the bitmap's alpha and replaces its
        // color, which tints the arrow. Neither change invalidates the view.
        framePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void setTextColor(int color) {
        // Only the shared paint changes; the TextView's color state list is not updated and no
        // redraw is requested.
        textPaint.setColor(color);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // Runs after super.layout so getWidth and getHeight hold the new size.
        layoutArrow();
    }

    private void layoutArrow() {
        int width = getWidth();
        int height = getHeight();

        // arrowMode: 0 arrow on top, 1 on the left, 2 at the bottom, 3 on the right
        switch (arrowMode) {
            // The frame starts below the arrow strip. The unrotated arrow is centered with integer
            // division: width 200 and arrowWidth 20 give x 90 before the offset. The baseline sits
            // descent above the bottom padding.
            case 0:
                frameRect.set(0, arrowHeight, width, height);
                arrowMatrix.setRotate(0);
                arrowMatrix.postTranslate((width - arrowWidth) / 2 + arrowOffset, 0);
                textX = (getWidth() - textWidth) / 2;
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
                break;
            case 1:
                frameRect.set(arrowHeight, 0, width, height);
                // Rotating about the bitmap center keeps that center fixed while the footprint
                // turns arrowHeight wide and arrowWidth tall, with its left edge at (arrowWidth -
                // arrowHeight) / 2. The translate moves that edge to 0 and leaves the top at
                // (height - arrowWidth) / 2 plus the offset, so the arrow is vertically centered.
                arrowMatrix.setRotate(270, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
                arrowMatrix.postTranslate((arrowHeight - arrowWidth) / 2, (height - arrowHeight) /2 + arrowOffset);
                // The text is centered in the area to the right of the arrow strip.
                textX = (getWidth() - arrowHeight - textWidth) / 2 + arrowHeight;
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
                break;
            case 2:
                frameRect.set(0, 0, width, height - arrowHeight);
                arrowMatrix.setRotate(180, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
                // The footprint matches the unrotated bitmap and is moved into the bottom
                // arrowHeight strip; the baseline is lifted by arrowHeight to stay inside the
                // frame.
                arrowMatrix.postTranslate((width - arrowWidth) / 2 + arrowOffset, height - arrowHeight);
                textX = (getWidth() - textWidth) / 2;
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent - arrowHeight;
                break;
            case 3:
                frameRect.set(0, 0, width - arrowHeight, height);
                arrowMatrix.setRotate(90, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
                // As with the left arrow, the rotated footprint's left edge lands at getWidth() -
                // arrowHeight, filling the right strip.
                arrowMatrix.postTranslate(getWidth() - arrowHeight + (arrowHeight - arrowWidth) / 2, (height - arrowHeight) / 2 + arrowOffset);
                textX = (getWidth() - arrowHeight - textWidth) / 2;
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
                break;
            default:
                // setRotate(0) resets the matrix to identity, so for unknown modes the bitmap sits
                // at the top-left corner under the full-size frame, and onMeasure adds no arrow
                // space.
                arrowMatrix.setRotate(0);
                frameRect.set(0, 0, width, height);
                textX = (getWidth() - textWidth) / 2;
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
                break;
        }
    }

    private void initFromAttributes(TypedArray typedArray) {
        if (typedArray != null) {
            // Indices 0 and 1 follow the attribute order of the ArrowTipsView styleable. The
            // radius defaults to 10 px here, unlike the 8 used without attributes. recycle returns
            // the array, so it must not be read afterwards.
            arrowMode = typedArray.getInt(0, 0);
            radius = typedArray.getDimensionPixelSize(1, 10);
            typedArray.recycle();
        }
        framePaint.setAntiAlias(true);
        framePaint.setColor(Color.BLACK);
        // The bitmap is decoded once per instance, and its size fixes arrowWidth and arrowHeight.
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kg_tips_arrow);
        arrowWidth = arrowBitmap.getWidth();
        arrowHeight = arrowBitmap.getHeight();
        // Seeds tipsText and the metrics from the XML text and the TextView's paint, so text size
        // and color set in attributes carry over.
        tipsText = getText().toString();
        textPaint = getPaint();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textPaint.setColor(getTextColors().getDefaultColor());
        textWidth = textPaint.measureText(tipsText);
        textHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
    }

}

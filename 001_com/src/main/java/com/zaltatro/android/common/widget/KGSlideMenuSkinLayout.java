package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * An on/off switch of the side menu and the settings: a rounded track with a round thumb, on the
 * right and in the skin's widget colour when checked, on the left and grey when not. setChecked
 * keeps the state; updateSkin draws the switch again in it and in the skin's colours. On a page
 * with a palette of its own (setSpecialPagePaletteEnable) the checked track is white.
 */
public class KGSlideMenuSkinLayout extends FrameLayout implements SkinAware {

    private boolean checked;
    private boolean specialPagePalette;
    private int checkedColor;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public KGSlideMenuSkinLayout(Context context) {
        this(context, null);
    }

    public KGSlideMenuSkinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        thumbPaint.setColor(0xFFFFFFFF);
        if (!isInEditMode()) {
            updateSkin();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSpecialPagePaletteEnable(boolean enable) {
        this.specialPagePalette = enable;
    }

    /** Draws the switch again in its state and in the skin's colours. */
    public void updateSkin() {
        checkedColor = specialPagePalette ? 0xFFFFFFFF
                : SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        invalidate();
    }

    @Override
    public void applySkin() {
        updateSkin();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float trackHeight = Math.min(height, width / 2f);
        float top = getPaddingTop() + (height - trackHeight) / 2f;
        track.set(getPaddingLeft(), top, getPaddingLeft() + width, top + trackHeight);
        trackPaint.setColor(checked ? checkedColor : 0xFFBBBBBB);
        float radius = trackHeight / 2f;
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        float thumbRadius = radius - trackHeight / 10f;
        float cx = checked ? track.right - radius : track.left + radius;
        // The thumb keeps a dark ring on a white track so that it still shows.
        thumbPaint.setColor(checked && checkedColor == 0xFFFFFFFF ? 0xFF666666 : 0xFFFFFFFF);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, thumbPaint);
    }
}

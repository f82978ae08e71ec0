/*
 * Clips everything this ImageView draws to a rounded rectangle. draw opens an offscreen layer and
 * fills a white rounded rectangle, then opens a second layer with an SRC_IN paint and draws the
 * view into it. Restoring both layers composites the content only where the rectangle was painted.
 * bounds is refreshed on every layout, and radius is set through setRectAdius.
 */
package com.zaltatro.android.app.msgchat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 框住ImageView，实现图片圆角效果
 *
 */
public class KGChatRoundImageView extends ImageView {

    private final RectF bounds = new RectF();
    /**
     * Corner radius in pixels, default 10.
     */
    private float radius = 10;
    private final Paint maskPaint = new Paint();
    private final Paint fillPaint = new Paint();

    public KGChatRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public KGChatRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public KGChatRoundImageView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps source pixels only where the destination already has alpha, so content
        // survives only inside the rounded rectangle.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xffffffff);
    }

    public void setRectAdius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();
        bounds.set(0.0f, 0.0f, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                // 位图已回收时不再绘制它
                setImageDrawable(null);
            }
        }
        // The layers are restored in reverse order. The inner SRC_IN layer is composited onto the
        // white shape first, then the result is composited onto the canvas.
        canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }
}

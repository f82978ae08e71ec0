/*
 * Draws as a normal ImageView and then, when the shared bitmap is present and not recycled, paints
 * that bitmap over the view clipped to a rounded rectangle. Both constructors run initPaints,
 * which prepares the paints, the reusable bounds rectangle and the corner radius that onDraw reads
 * on every frame.
 */
package com.zaltatro.framework.musicfees;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.viper.R;

public class ArcRroundImageView extends ImageView {
    private static final Bitmap placeholder = null;

    private Paint maskPaint;
    private Paint backgroundPaint;
    private RectF bounds;
    private float cornerRadius;

    public ArcRroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ArcRroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps the bitmap's pixels only where something is already drawn, so the round
        // rect painted first acts as the mask for the bitmap.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        backgroundPaint = new Paint();

        bounds = new RectF();
        // The radius comes from the application context's resources, not from this view's own
        // context.
        cornerRadius = KGApplication.getContext().getResources().getDimension(R.dimen.dialog8_background_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (placeholder != null && !placeholder.isRecycled()) {

            // Bounds are reset on every draw so the mask follows the current view size.
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.save();
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
            canvas.drawBitmap(placeholder, null, bounds, maskPaint);
            canvas.restore();
        }
    }

}

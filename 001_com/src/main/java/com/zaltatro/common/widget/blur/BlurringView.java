package com.zaltatro.common.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.base.BitmapBlur;

/**
 * Shows a blurred copy of the part of another view (setBlurredView) that lies behind it, under an
 * overlay colour. Each draw takes a scaled-down snapshot of that view, blurs it with BitmapBlur and
 * stretches it back over this view; call invalidate when the view behind changes.
 */
public class BlurringView extends View {

    private static final int DOWNSAMPLE = 8;
    private static final int BLUR_RADIUS = 4;

    private View blurredView;
    private int overlayColor;
    private Bitmap snapshot;
    private Canvas snapshotCanvas;
    /** Set while the view behind is drawn into the snapshot, in case it contains this view. */
    private boolean takingSnapshot;

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurredView(View view) {
        blurredView = view;
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (takingSnapshot) {
            return;
        }
        if (blurredView != null && getWidth() > 0 && getHeight() > 0) {
            int width = Math.max(1, getWidth() / DOWNSAMPLE);
            int height = Math.max(1, getHeight() / DOWNSAMPLE);
            if (snapshot == null || snapshot.getWidth() != width || snapshot.getHeight() != height) {
                snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                snapshotCanvas = new Canvas(snapshot);
            }
            snapshot.eraseColor(0);
            int[] own = new int[2];
            int[] other = new int[2];
            getLocationInWindow(own);
            blurredView.getLocationInWindow(other);
            snapshotCanvas.save();
            snapshotCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            snapshotCanvas.translate(other[0] - own[0], other[1] - own[1]);
            takingSnapshot = true;
            try {
                blurredView.draw(snapshotCanvas);
            } finally {
                takingSnapshot = false;
            }
            snapshotCanvas.restore();
            Bitmap blurred = BitmapBlur.blur(getContext(), snapshot, BLUR_RADIUS);
            if (blurred != null) {
                canvas.save();
                canvas.scale(DOWNSAMPLE, DOWNSAMPLE);
                canvas.drawBitmap(blurred, 0, 0, null);
                canvas.restore();
                blurred.recycle();
            }
        }
        canvas.drawColor(overlayColor);
    }
}

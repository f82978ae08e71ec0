// Stand-in for the ad SDK's shake-to-scroll card view (an ad SDK is not rebuilt): only the members
// that AutoGuideShakeScrollView uses. No sensor moves the ball, so it stays at the left end
// (FIXED_LEFT); the card is drawn on the surface each frame while the surface lives.
package com.tencent.ams.music.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class ShakeScrollView extends SurfaceView implements SurfaceHolder.Callback {

    protected enum ShakeScrollState {
        FIXED_LEFT
    }

    protected ShakeScrollState scrollState = ShakeScrollState.FIXED_LEFT;
    protected final SurfaceHolder holder;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float circleX;
    protected float circleY;
    protected float circleR;

    private final Bitmap bitmapCard;
    private Bitmap scrollIcon;
    private boolean surfaceAlive;

    public ShakeScrollView(Context context) {
        this(context, null, null, false, false, false);
    }

    public ShakeScrollView(Context context, Bitmap bitmapCard, SensorType sensorType,
                           boolean isBottomStaticClip, boolean isTopStaticClip, boolean isSmoothEnd) {
        super(context);
        this.bitmapCard = bitmapCard;
        holder = getHolder();
        holder.addCallback(this);
    }

    /** The ball image as Base64 PNG text. */
    protected abstract String getDefaultIcon();

    protected Bitmap getScrollIcon() {
        if (scrollIcon == null) {
            byte[] png = Base64.decode(getDefaultIcon(), Base64.DEFAULT);
            scrollIcon = BitmapFactory.decodeByteArray(png, 0, png.length);
        }
        return scrollIcon;
    }

    /** Draws bitmap at left/top, turned by degree around its centre. */
    protected void drawRotateBitmap(Canvas canvas, Paint paint, Bitmap bitmap, int degree, int left, int top) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(left, top);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /** Draws the card and the ball at its place. */
    protected synchronized void updateUI() {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (bitmapCard != null) {
                canvas.drawBitmap(bitmapCard, 0, 0, paint);
            }
            Bitmap ball = getScrollIcon();
            if (ball != null) {
                drawRotateBitmap(canvas, paint, ball, 0, (int) (circleX - circleR), (int) (circleY - circleR));
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (surfaceAlive) {
                updateUI();
                postOnAnimation(this);
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAlive = true;
        postOnAnimation(frame);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Bitmap ball = getScrollIcon();
        circleR = ball != null ? ball.getHeight() / 2f : height / 2f;
        circleX = circleR;
        circleY = height / 2f;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAlive = false;
        removeCallbacks(frame);
    }
}

package com.zaltatro.common.widget.roundedimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a bitmap inside its bounds with rounded corners of cornerRadius pixels, or as an oval. The
 * bitmap is scaled as the scale type says: CENTER_CROP fills the bounds and cuts what is over,
 * any other type stretches it to the bounds.
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF drawRect = new RectF();
    private float cornerRadius;
    private boolean oval;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType == null ? ImageView.ScaleType.FIT_XY : scaleType;
        updateShaderMatrix(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix(bounds);
    }

    private void updateShaderMatrix(Rect bounds) {
        drawRect.set(bounds);
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (width <= 0 || height <= 0 || bounds.isEmpty()) {
            return;
        }
        shaderMatrix.reset();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            float scale = Math.max(bounds.width() / width, bounds.height() / height);
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(bounds.left + (bounds.width() - width * scale) / 2f,
                    bounds.top + (bounds.height() - height * scale) / 2f);
        } else {
            shaderMatrix.setScale(bounds.width() / width, bounds.height() / height);
            shaderMatrix.postTranslate(bounds.left, bounds.top);
        }
        paint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(drawRect, paint);
        } else {
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}

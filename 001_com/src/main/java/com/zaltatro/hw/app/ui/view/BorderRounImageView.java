/*
 * Draws the image drawable clipped to a circle (type 1) or a rounded rectangle (type 2), with an
 * optional stroked border around it, by wrapping the drawable's bitmap in a BitmapShader and
 * painting the shape with that shader. onDraw gets a bitmap from drawableToBitmap, reuses the
 * shader while the bitmap object stays the same, and scales the shader so the image fits inside
 * the border. Type 0, or a drawable that is neither a BitmapDrawable nor a ColorDrawable, falls
 * back to normal ImageView drawing. Setters only store values, and onDraw reads them on its next
 * pass.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.viper.R;

public class BorderRounImageView extends ImageView {
    /**
     * When true, onMeasure makes the height equal to the measured width.
     */
    private boolean square = false; // 是否是正方形

    /**
     * 0 falls back to plain ImageView drawing, 1 draws a circle, 2 draws a rounded rectangle; any
     * other value with a usable bitmap draws nothing.
     */
    private int type;               // 圆角， 圆形 ， 矩形
    private int borderColor;        // 边框颜色
    private int borderWidth;        // 边框宽度
    private int rectRoundRadius;
    /**
     * -1 means use the view's own width and height; any other value replaces both in onDraw.
     */
    private int fixedSize = -1;


    /**
     * Kept with shader so a new BitmapShader is built only when the bitmap changes.
     */
    private Bitmap lastBitmap;

    private BitmapShader shader;
    private Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 画笔
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF borderRect = new RectF();
    private RectF imageRect = new RectF();
    private Matrix shaderMatrix = new Matrix();

    /**
     * Border width and color keep their default of 0, so only the clipped shape is drawn.
     */
    public BorderRounImageView(Context context, int type, int rad) {
        super(context);
        this.type = type;
        this.rectRoundRadius = rad;
    }

    /**
     * The border width is always 2 pixels here; bdColor only sets its color.
     */
    public BorderRounImageView(Context context, int type, int rad, int length, int bdColor, int fixedSize) {
        super(context);
        this.type = type;
        this.rectRoundRadius = rad;

        this.borderWidth = 2;
        this.borderColor = bdColor;
        this.fixedSize = fixedSize;
    }

    public BorderRounImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 4 type, 0 border color, 1 border width, 2 corner radius, 3
        // square. Their defaults are zero or false, so a view with none set draws as a plain
        // ImageView. recycle() must follow the reads.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BorderRoundImageView);
        type = typedArray.getInt(4, 0);
        borderColor = typedArray.getColor(0, 0);
        borderWidth = typedArray.getDimensionPixelSize(1, dpToPx(0));
        rectRoundRadius = typedArray.getDimensionPixelSize(2, dpToPx(0));
        square = typedArray.getBoolean(3, false);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width is reused for both sides, so the height spec from the parent is
        // ignored.
        if (square) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        Bitmap bitmap = drawableToBitmap(drawable);

        // A null bitmap or type 0 takes the normal ImageView path, with no clipping or border.
        if (bitmap == null || type == 0) {
            super.onDraw(canvas);
            return;
        }

        int w = getWidth();
        int h = getHeight();
        // fixedSize makes both sides equal, so with type 2 the rounded rectangle becomes a square.
        if (fixedSize != -1) {
            w = fixedSize;
            h = fixedSize;
        }
        int min = Math.min(w, h);

        // type 1: 圆形, type 2: 圆角矩形
        float realWidth = (type == 1) ? min : w;
        float realHeight = (type == 1) ? min : h;

        // The stroke is centered on its path, so the border shape is inset by half the stroke
        // width. The image is inset by a full border width on each side, 2 × borderWidth in total.
        float borderRadius = borderWidth / 2f;
        float radius = borderWidth * 2;
        float scale;

        // The cached shader is rebuilt whenever onDraw receives a bitmap that is not equal to the
        // previous one.
        if (shader == null || !bitmap.equals(lastBitmap)) {
            lastBitmap = bitmap;
            shader = new BitmapShader(lastBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        if (shader != null) {
            // Each axis is scaled on its own, so the aspect ratio can change. For example, a
            // 100×80 view with borderWidth 2 and a 200×100 bitmap gives 96/200 = 0.48 across and
            // 76/100 = 0.76 down.
            scale = (realWidth - radius) / (float) bitmap.getWidth();
            float scale2 = (realHeight - radius) / (float) bitmap.getHeight();

            shaderMatrix.setScale(scale, scale2);
            shader.setLocalMatrix(shaderMatrix);
        }

        imagePaint.setShader(shader);
        // drawRoundRect 背景样式 要设为stroke
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        // A color of 0 is fully transparent, so a zero-width border stays invisible.
        borderPaint.setColor(borderWidth > 0 ? borderColor : 0);


        // With min 80 and borderWidth 2, the border circle has center 40 and radius 39. After the
        // shift by 2, the image circle has center 38 and radius 38, which is still center 40 in
        // view terms, exactly inside the stroke.
        if (type == 1) {
            float radiusWithBorder = min / 2f;
            canvas.drawCircle(radiusWithBorder, radiusWithBorder, radiusWithBorder - borderRadius, borderPaint);
            canvas.translate(borderWidth, borderWidth);
            canvas.drawCircle(radiusWithBorder - borderWidth, radiusWithBorder - borderWidth, radiusWithBorder - borderWidth, imagePaint);
        } else if (type == 2) {

            // With a 100×80 area and borderWidth 2, the border path is (1,1)–(99,79). The image
            // rect is 96×76, and the shift by 2 moves it inside the stroke.
            borderRect.set(borderRadius, borderRadius, realWidth - borderRadius, realHeight - borderRadius);
            imageRect.set(0, 0, realWidth - radius, realHeight - radius);

            float r = 0;
            float r2 = 0;
            // Corner radii are cut by half and by a full border width so the inner and outer
            // curves line up. Both stay at 0 rather than going negative. For example, radius 10
            // with border 2 gives 9 and 8.
            if (rectRoundRadius - borderRadius > 0) {
                r = rectRoundRadius - borderRadius;
            }
            if (rectRoundRadius - borderWidth > 0) {
                r2 = rectRoundRadius - borderWidth;
            }


            canvas.drawRoundRect(borderRect, r, r, borderPaint);
            canvas.translate(borderWidth, borderWidth);
            canvas.drawRoundRect(imageRect, r2, r2, imagePaint);
        }
    }

    /**
     * dp 转 px
     */
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel. For example, 3dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Drawable 转 Bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap, a ColorDrawable gets a bitmap filled with its
        // color, and any other drawable returns null.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            Rect bounds = drawable.getBounds();
            int width = bounds.right - bounds.left;
            int height = bounds.bottom - bounds.top;
            int color = ((ColorDrawable) drawable).getColor();
            // Size comes from the drawable's bounds, which must be positive for createBitmap. A
            // new bitmap is made on every call, so the shader is rebuilt on each draw.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bitmap;
        }
        return null;
    }

    public int getmType() {
        return type;
    }

    /**
     * Only stores the value; nothing here triggers a redraw.
     */
    public void setmType(int type) {
        this.type = type;
    }

    public int getmBorderColor() {
        return borderColor;
    }

    public void setmBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getmBorderWidth() {
        return borderWidth;
    }

    public void setmBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getmRectRoundRadius() {
        return rectRoundRadius;
    }

    public void setmRectRoundRadius(int rectRoundRadius) {
        this.rectRoundRadius = rectRoundRadius;
    }
}

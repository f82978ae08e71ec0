/*
 * A View that draws one shape with a CLEAR transfer mode, so it wipes the pixels under that shape
 * instead of painting them. The shape is a rectangle (0), circle (1) or oval (2) covering the
 * view's bounds, chosen from an XML attribute or setShape.
 */
package com.zaltatro.android.mymusic.localmusic.guide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ClearView extends View {
    private Paint paint;
    private RectF rect;
    /**
     * 0:矩形
     * 1:圆
     * 2:椭圆
     */
    @Shape private int shape = 1;

    public ClearView(Context context) {
        super(context);
        initPaint();
    }

    public ClearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearView, defStyleAttr, 0);
        // Reads the styleable's first attribute by index; when it is absent the shape becomes 0, a
        // rectangle.
        shape = a.getInt(0, 0);
        a.recycle();

        initPaint();
    }

    public ClearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        this.rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //关键可以实现橡皮擦的效果。
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // rect always spans the full view and is shared by the rectangle and oval cases.
        this.rect.set(0, 0, getWidth(), getHeight());
    }

    public void setShape(@Shape int shape) {
        this.shape = shape;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any other shape value draws nothing, and setShape does not redraw by itself.
        switch (shape) {
            case 0:
                //矩形
                canvas.drawRect(rect, paint);
                break;
            case 1:
                //圆
                canvas.drawCircle(getWidth()/2, getHeight()/2, Math.min(getWidth(), getHeight()) /2, paint);
                break;
            case 2:
                //椭圆
                canvas.drawOval(rect, paint);
                break;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Shape {}
}

/*
 * Draws one or two concentric ring outlines centred in the view. The rings grow by radiusOffset on
 * every onDraw call, fade as they widen, and wrap back to initRadius once they reach maxRadius.
 * The second ring starts only after the outer ring passes startThreshold, which keeps the two
 * rings staggered. onDraw never asks for a redraw itself, so the rings advance one step each time
 * something else redraws the view.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.viper.R;

public class CircleWaveView extends View {
    private int initRadius = 120;
    private int maxRadius = 350;
    private int radiusOffset = 10;
    private RectF outerRect;
    private RectF innerRect;
    private float strokeWidth;
    private Paint paint;
    private int outerRadius;
    private int innerRadius;
    private int startThreshold;
    private boolean secondWaveStarted;

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleWaveView);
        outerRect = new RectF();
        innerRect = new RectF();
        // Attributes are read by index into the CircleWaveView styleable; the defaults are pixel
        // values.
        strokeWidth = ta.getDimension(4, 2.0f);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ta.getColor(0, 0));
        initRadius = (int) ta.getDimension(1, 120);
        maxRadius = (int) ta.getDimension(2, 350);
        radiusOffset = (int) ta.getDimension(3, 10);
        outerRadius = initRadius;
        innerRadius = initRadius;
        // This is the midpoint between the start and end radius. With the defaults it is (350 -
        // 120) / 2 + 120 = 235.
        startThreshold = (maxRadius - initRadius)/2 + initRadius;
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        outerRect.set((float)(getWidth()/2 - outerRadius), (float)(getHeight()/2 - outerRadius), (float)(getWidth()/2 + outerRadius), (float)(getHeight()/2 + outerRadius));
        // Opacity falls linearly with radius. With maxRadius 350, a radius of 120 gives (230 /
        // 350) * 255 = 167, and a radius of 340 gives 7.
        int alphaOuter = (int) (((double)(maxRadius - outerRadius) / maxRadius) * 255);
        paint.setAlpha(alphaOuter);
        canvas.drawOval(outerRect, paint);
        // The flag is never cleared, so once the inner ring starts it runs on every frame; the
        // else branch repeats this body only to start it.
        if (secondWaveStarted) {
            innerRect.set((float)(getWidth()/2 - innerRadius), (float)(getHeight()/2 - innerRadius), (float)(getWidth()/2 + innerRadius), (float)(getHeight()/2 + innerRadius));
            int alphaInner = (int) (((double)(maxRadius - innerRadius) / maxRadius) * 255);
            paint.setAlpha(alphaInner);
            canvas.drawOval(innerRect, paint);
            innerRadius += radiusOffset;
            if (innerRadius >= maxRadius) {
                innerRadius = initRadius;
            }
        }
        else if (outerRadius >= startThreshold){
            secondWaveStarted = true;
            innerRect.set((float)(getWidth()/2 - innerRadius), (float)(getHeight()/2 - innerRadius), (float)(getWidth()/2 + innerRadius), (float)(getHeight()/2 + innerRadius));
            int alphaInner = (int) (((double)(maxRadius - innerRadius) / maxRadius) * 255);
            paint.setAlpha(alphaInner);
            canvas.drawOval(innerRect, paint);
            innerRadius += radiusOffset;
            if (innerRadius >= maxRadius) {
                innerRadius = initRadius;
            }
        }
        // With the defaults the outer ring steps through 120, 130, ... 340, then resets after 23
        // steps. It first reaches 240 ≥ 235, and on that frame the inner ring starts at 120.
        outerRadius += radiusOffset;
        if (outerRadius >= maxRadius) {
            outerRadius = initRadius;
        }
    }
    public int getMaxRadius() {
        return maxRadius;
    }
    public int getInitRadius() {
        return initRadius;
    }
    public int getRadiusOffset() {
        return radiusOffset;
    }
}

/*
 * ImageView that, after drawing its own content, draws one sine curve as a chain of one-pixel line
 * segments. The curve runs from startX to the width minus startX and is centred vertically. Each
 * onDraw moves the phase by speed, so repeated redraws scroll the wave. The view does not schedule
 * those redraws itself.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.viper.R;

public class SineWaveView extends ImageView {

    // -- sine wave draw parameters
    private Paint paint = null;
    private float startX;           // start dot on x axis
    private float strokeWidth;      // line width of the wave
    private float phase;            // offset of start point
    private float amplifier;        // amplifier of the wave
    private int viewHeight = 0;
    private int endX = 0;
    private float frequency;
    private float speed;
    private int color;

    public SineWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SineWaveView);

        strokeWidth = typedArray.getDimension(6, 2);

        startX = typedArray.getDimension(2, 0);

        amplifier = typedArray.getFloat(0, 5);
        frequency = typedArray.getFloat(1, 2);

        phase = typedArray.getFloat(4, 0);
        speed = typedArray.getFloat(5, 50);
        color = typedArray.getColor(7, 0xffffffff);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);

        typedArray.recycle();
    }

    public void setAmplifier(float amplifier) {
        this.amplifier = amplifier;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewHeight = getHeight();

        // 起始X，终点X
        int numStart = (int) startX;
        endX = getWidth() - numStart;

        float endMax = 20;

        // The clamp writes back to the field, so any amplifier above 20 stays 20 from then on.
        if (amplifier > endMax) {
            amplifier = endMax;
        }

        // The amplitude is amplifier / 20 of a quarter of the height; amplifier 10 on a 200 px
        // view gives 0.5 * 50 = 25 px.
        float amplitude = amplifier / endMax * (viewHeight / 4);//振幅

        // A floor of 4 px keeps the curve from flattening to a line when the amplifier is at or
        // near 0.
        if (amplitude < 4) {
            amplitude = 4;
        }

        final float MATH_PI2 = (float) Math.PI * 2;

        int centerY = viewHeight / 2;

        for (int iX = numStart; iX < endX - 1; iX++) {
            // Phase is in degrees and is converted with 2π / 360. frequency is the number of
            // cycles over the range 0 to endX, so frequency 2 with endX 400 gives two full waves.
            // y is subtracted so that a positive sine rises.
            canvas.drawLine(iX, centerY - (float) Math.sin(phase * MATH_PI2 / 360 + (frequency * 2 * Math.PI) * iX / endX)
                            * amplitude,
                    iX + 1,
                    centerY - (float) Math.sin(phase * MATH_PI2 / 360 + (frequency * 2 * Math.PI) * (iX + 1) / endX)
                            * amplitude,
                    paint);
        }
        // With the default speed of 50, the wave moves 50 degrees of phase on every draw.
        phase -= speed;
    }
}

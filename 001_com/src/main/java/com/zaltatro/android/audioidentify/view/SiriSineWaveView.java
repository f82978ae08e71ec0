/*
 * Draws up to five sine curves that share one phase, each built as a Path that is rebuilt on every
 * onDraw. Each later curve is thinner, more transparent and lower in amplitude. A parabolic
 * envelope tapers every curve to zero at both ends. The view reads the SineWaveView attribute set.
 * The constructor sets number and amplifier before createPaints because that method sizes the
 * lists and computes the per-curve amplitudes from those values. Phase advances by speed on every
 * draw.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.viper.R;

import java.util.ArrayList;

public class SiriSineWaveView extends ImageView {
    // -- sine wave draw parameters
    private float startX;           // start dot on x axis
    /**
     * Curve i uses weight i, so this array also caps number at 5.
     */
    private int[] lineWeights = new int[]{6, 4, 2 ,2, 1};
    private int number;             // number of sine waves
    private float phase;            // offset of start point
    private float amplifier;        // amplifier of the wave
    private float frequency;
    private float speed;
    // -- paint
    private final int alphaStep = 30;
    private int strokeColor;
    private int viewHeight = 0;
    private int endX = 0;

    private ArrayList<Paint> paints;
    private ArrayList<Path> paths;
    private ArrayList<Float> amplitudes;

    public SiriSineWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SineWaveView);
        startX = typedArray.getDimension(2, 0);
        frequency = typedArray.getFloat(1, 2);
        phase = typedArray.getFloat(4, -0.15f);
        speed = typedArray.getFloat(5, -0.6f);
        strokeColor = typedArray.getColor(7, Color.DKGRAY);
        setNumber(typedArray.getInt(3, 4));
        setAmplifier(typedArray.getFloat(0, 0.3f));
        createPaints(getNumber());
        typedArray.recycle();
    }

    private void setAmplifier(float amplifier) {
        // Only an upper limit of 1 is applied.
        this.amplifier = amplifier > 1.0f ? 1.0f : amplifier;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * This rebuilds all three lists from the current amplifier and strokeColor, so those must be
     * set before it is called.
     */
    public void createPaints(int number) {
        this.paints = new ArrayList<>(number);
        this.paths = new ArrayList<>(number);
        this.amplitudes = new ArrayList<>(number);
        for (int i = 0; i < number; i++) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(this.strokeColor);
            paint.setStrokeWidth(lineWeights[i]);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(255 - i * alphaStep);
            this.paints.add(paint);
            this.paths.add(new Path());
            // Amplitudes fall linearly; with 4 curves and an amplifier of 0.3 they are 0.3, 0.225,
            // 0.15 and 0.075.
            this.amplitudes.add((float) (number - i) * amplifier / (float) number);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight = getHeight();
        // 起始X，终点X
        int numStart = (int) startX;
        endX = getWidth() - numStart;
        // The thickest stroke width is subtracted so the tallest curve stays inside the view; a
        // 200 px view gives 100 - 6 = 94 px.
        int maxAmplifier = viewHeight / 2 - lineWeights[0];
        int viewMiddleHeight = viewHeight / 2;
        for (Path p : paths) {
            p.reset();
            // Each path starts at the left edge on the middle line before its first point at
            // numStart.
            p.moveTo(0, viewMiddleHeight);
        }
        // modify the wave parameters
        for (int iX = numStart; iX < endX - 1; iX++) {
            for (int i = 0; i < this.paths.size(); i++) {
                float x = iX;
                // Phase is in radians here. The envelope is 1 at endX / 2 and 0 at the ends; with
                // endX 400, x = 100 gives 1 - (-0.5)² = 0.75.
                double factor = envelope(iX, endX) * this.amplitudes.get(i) * maxAmplifier * Math.sin((float) x * 2 * Math.PI / (float) endX * frequency + phase);
                float y = (float) (viewMiddleHeight + factor);
                paths.get(i).lineTo(x, y);
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
        // The default speed of -0.6 moves the phase back 0.6 radians on every draw.
        phase += speed;
    }

    private double envelope(int x, float pixel) {
        return 1 - Math.pow((2.0f / pixel) * (x - (pixel / 2)), 2);
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        // A count above the five weights is cut to 5.
        this.number = number > lineWeights.length ? lineWeights.length : number;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        for (Paint p : paints) {
            // setColor also replaces the alpha, so each paint's alpha is saved and restored to
            // keep the fading between curves.
            int alpha = p.getAlpha();
            p.setColor(this.strokeColor);
            p.setAlpha(alpha);
        }
    }
}

package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A local image captcha: it draws a random code of four characters over a few noise lines.
 * refresh() makes a new code, and verify() compares the user's input with it, ignoring case.
 */
public class KGCaptcha extends View {

    private static final int CODE_LENGTH = 4;
    private static final String DIGITS = "0123456789";
    /** Letters and digits without the easily confused 0/O, 1/I/L. */
    private static final String CHARACTERS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    private final Random random = new Random();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean numOnly;
    private String code = "";
    private float[] noiseLines = new float[0];

    public KGCaptcha(Context context) {
        this(context, null);
    }

    public KGCaptcha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGCaptcha(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setFakeBoldText(true);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Codes made from now on use digits only. */
    public void setNumOnly(boolean numOnly) {
        this.numOnly = numOnly;
    }

    /** Makes and shows a new code. */
    public void refresh() {
        String source = numOnly ? DIGITS : CHARACTERS;
        StringBuilder sb = new StringBuilder(CODE_LENGTH);
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(source.charAt(random.nextInt(source.length())));
        }
        code = sb.toString();
        noiseLines = new float[0];
        invalidate();
    }

    /** Whether input matches the code shown, ignoring case. */
    public boolean verify(String input) {
        return input != null && code.length() > 0 && code.equalsIgnoreCase(input);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (80 * density), widthMeasureSpec);
        int height = resolveSize((int) (36 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || code.length() == 0) {
            return;
        }
        canvas.drawColor(Color.rgb(238, 238, 238));
        if (noiseLines.length == 0) {
            // The noise stays the same until the next refresh, so redraws don't change the image.
            noiseLines = new float[4 * 4];
            for (int i = 0; i < noiseLines.length; i += 4) {
                noiseLines[i] = random.nextInt(width);
                noiseLines[i + 1] = random.nextInt(height);
                noiseLines[i + 2] = random.nextInt(width);
                noiseLines[i + 3] = random.nextInt(height);
            }
        }
        linePaint.setColor(Color.GRAY);
        canvas.drawLines(noiseLines, linePaint);
        float cell = width / (float) code.length();
        textPaint.setTextSize(Math.min(cell, height) * 0.8f);
        float baseline = (height - textPaint.descent() - textPaint.ascent()) / 2;
        textPaint.setColor(Color.rgb(51, 51, 51));
        for (int i = 0; i < code.length(); i++) {
            String ch = String.valueOf(code.charAt(i));
            float x = cell * i + (cell - textPaint.measureText(ch)) / 2;
            canvas.drawText(ch, x, baseline, textPaint);
        }
    }
}

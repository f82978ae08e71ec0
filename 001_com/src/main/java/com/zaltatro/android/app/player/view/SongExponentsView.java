package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * The popularity index of a song over the days: a line through the day's values, oldest on the
 * left, with the highest value at the top.
 */
public class SongExponentsView extends View {

    /** A day's index value; the time is in milliseconds. */
    public static class ExponentPoint {
        private final float value;
        private final long time;

        public ExponentPoint(float value, long time) {
            this.value = value;
            this.time = time;
        }

        public float getValue() {
            return value;
        }

        public long getTime() {
            return time;
        }
    }

    private static final int DEFAULT_HEIGHT_DP = 160;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ArrayList<ExponentPoint> points = new ArrayList<ExponentPoint>();

    public SongExponentsView(Context context) {
        this(context, null);
    }

    public SongExponentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setColor(Color.WHITE);
        dotPaint.setColor(Color.WHITE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setPoints(ArrayList<ExponentPoint> points) {
        this.points = points != null ? points : new ArrayList<ExponentPoint>();
        invalidate();
    }

    public ArrayList<ExponentPoint> getPoints() {
        return points;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) dp(DEFAULT_HEIGHT_DP), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) {
            return;
        }
        float max = 0;
        for (ExponentPoint point : points) {
            max = Math.max(max, point.getValue());
        }
        float margin = dp(8);
        float width = getWidth() - 2 * margin;
        float height = getHeight() - 2 * margin;
        int count = points.size();
        path.reset();
        for (int i = 0; i < count; i++) {
            float x = margin + (count == 1 ? width / 2 : width * i / (count - 1));
            float y = margin + height - (max > 0 ? height * points.get(i).getValue() / max : 0);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            canvas.drawCircle(x, y, dp(3), dotPaint);
        }
        canvas.drawPath(path, linePaint);
    }
}

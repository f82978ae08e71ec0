/*
 * A RelativeLayout that draws itself and its children clipped to a rounded rectangle. Before the
 * normal drawing, RoundClipHelper opens two offscreen layers: the lower one holds an opaque white
 * rounded rectangle, and the upper one, composited with SRC_IN, receives the view's content.
 * Restoring both layers keeps content only where the rectangle was painted. Layout must set the
 * helper's bounds to the view size before drawing.
 */
package com.zaltatro.android.app.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class RoundRelativeLayout extends RelativeLayout {
    private RoundClipHelper clipHelper;

    public class RoundClipHelper {
        private Context context;

        private View view;

        private final RectF bounds = new RectF();

        private float radius = 10f;
        private final Paint clipPaint = new android.graphics.Paint();

        private final Paint fillPaint = new android.graphics.Paint();

        /**
         * A radius of zero or less falls back to 3 dp converted to pixels; for example, the XML
         * default of -1 gives dpToPx(3).
         */
        public RoundClipHelper(View view, Context context, int radius) {
            this.view = view;
            this.context = context;
            if (radius <= 0) {
                this.radius = DisplayUtils.dpToPx(this.context, 3F);
            } else {
                this.radius = radius;
            }
            initPaints();
        }


        private void initPaints() {
            clipPaint.setAntiAlias(true);
            // SRC_IN keeps the upper layer's pixels only where the lower layer already has
            // coverage, which is what cuts the corners.
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(0xFFFFFFFF);
        }

        public void setSize(int width, int height) {
            bounds.set(0, 0, width, height);
        }

        /**
         * Pushes two layers, so the caller must pop them with two restore() calls after drawing
         * the content.
         */
        public void drawRoundClip(Canvas canvas) {
            canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
            canvas.saveLayer(bounds, clipPaint, Canvas.ALL_SAVE_FLAG);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int width = getWidth();
        final int height = getHeight();
        // The bounds follow the laid-out size, so a resize moves the clip area on the next draw.
        clipHelper.setSize(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        clipHelper.drawRoundClip(canvas);
        super.draw(canvas);
        // The first restore merges the content layer into the rounded shape with SRC_IN, and the
        // second draws that result onto the canvas; they must match the two saveLayer calls one
        // for one.
        canvas.restore();
        canvas.restore();
    }

    public RoundRelativeLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        if (clipHelper == null) {
            clipHelper = new RoundClipHelper(this, getContext(), 0);
        }
    }

    /**
     * The float radius is truncated to whole pixels, so 2.7f becomes 2 and any value below 1 falls
     * back to the 3 dp default.
     */
    public RoundRelativeLayout(Context context, float radius) {
        super(context);
        setWillNotDraw(false);
        if (clipHelper == null) {
            clipHelper = new RoundClipHelper(this, getContext(), (int) radius);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
        if (clipHelper == null) {
            clipHelper = new RoundClipHelper(this, getContext(), 0);
        }   
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fx_RoundRelativeLayout);
        // The radius attribute is read in pixels; when it is absent, -1 comes back and the helper
        // substitutes 3 dp.
        int radius = a.getDimensionPixelSize(0, -1);// default -1
        a.recycle();
        if (clipHelper == null) {
            clipHelper = new RoundClipHelper(this, getContext(), radius);
        }
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fx_RoundRelativeLayout);
        int radius = a.getDimensionPixelSize(0, -1);// default -1
        a.recycle();
        if (clipHelper == null) {
            clipHelper = new RoundClipHelper(this, getContext(), radius);
        }
    }



}

/*
 * Draws ordinary text-view content horizontally sheared around the view's centre. The shear matrix
 * is rebuilt whenever the size or angle changes. onDraw applies it to the canvas around the normal
 * text drawing.
 */
package com.zaltatro.hw.app.fragment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SkewTextView extends AppCompatTextView {

    /**
     * The angle is in degrees and defaults to 29. updateSkewMatrix turns it into a shear factor.
     */
    private float skewAngle = 29f;
    private final Matrix skewMatrix = new Matrix();

    public SkewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSkew(attrs);
    }

    public SkewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSkew(attrs);
    }

    private void initSkew(AttributeSet attrs) {
        updateSkewMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSkewMatrix();
    }

    /**
     * The factor is tan(angle): 29° gives about 0.554, so a point d pixels above or below the
     * centre moves about 0.554·d sideways. At construction the size is 0, so onSizeChanged
     * rebuilds the matrix with the real centre.
     */
    private void updateSkewMatrix() {
        float kx = (float) Math.tan(Math.toRadians(skewAngle));
        skewMatrix.reset();
        skewMatrix.setSkew(kx, 0f, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the skew from affecting anything drawn after this view.
        canvas.save();
        canvas.concat(skewMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setSkewAngle(float angle) {
        skewAngle = angle;
        updateSkewMatrix();
        // invalidate forces a redraw so the new angle shows at once.
        invalidate();
    }

    public float getSkewAngle() {
        return skewAngle;
    }
}

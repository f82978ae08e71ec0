/*
 * Draws a filled triangle pointing up, with its tip at the top center and its base along the
 * bottom edge. Its color comes from XML, from code or from the current skin. The paint is cached
 * and rebuilt lazily on the next draw after a color or skin change.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

public class CmtTriangleHead extends View implements SkinAware {

    /**
     * Null means no explicit color, so the paint takes the skin's BASIC_WIDGET color passed
     * through SkinColors.setAlpha with 15.
     */
    private Integer color = null;
    protected Paint paint = null;

    public CmtTriangleHead(Context context) {
        super(context);
    }

    public CmtTriangleHead(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public CmtTriangleHead(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.CmtTriangleHead);
        if (ta == null) {
            return;
        }
        int color = ta.getColor(0, 0);
        // A color of 0 from XML counts as unset.
        this.color = color != 0 ? color : null;
        ta.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Path path = new Path();
        // Uses the canvas size with integer halving, so for a 15-pixel-wide canvas the tip sits at
        // x 7.
        path.moveTo(canvas.getWidth() / 2, 0);
        path.lineTo(0, canvas.getHeight());
        path.lineTo(canvas.getWidth(), canvas.getHeight());
        path.lineTo(canvas.getWidth() / 2, 0);
        canvas.drawPath(path, getTrangerPainter());
    }

    @Override
    public void applySkin() {
        // Only drops the cached paint; the new skin color is used the next time the view draws.
        paint = null;
    }

    public void setCurrentColor(int color) {
        this.color = color;
        paint = null;
        invalidate();
    }

    protected Paint getTrangerPainter() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color != null ? color : SkinColors.setAlpha(
                    SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET), 15));
        }
        return paint;
    }

}

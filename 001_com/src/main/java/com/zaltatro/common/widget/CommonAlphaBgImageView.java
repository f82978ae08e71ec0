package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A title bar background: the drawables it is given are drawn over its whole size, first one
 * lowest, all at the set alpha (0 to 255), so a page can fade its title in as it scrolls.
 */
public class CommonAlphaBgImageView extends ImageView {

    private final List<Drawable> drawables = new ArrayList<>();
    private float bgAlpha = 255f;

    public CommonAlphaBgImageView(Context context) {
        super(context);
    }

    public CommonAlphaBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonAlphaBgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableLists(List<Drawable> list) {
        drawables.clear();
        if (list != null) {
            for (Drawable drawable : list) {
                if (drawable != null) {
                    // mutate, so the alpha set here does not change the skin's shared drawable
                    drawables.add(drawable.mutate());
                }
            }
        }
        invalidate();
    }

    public void setBgAlpha(float alpha) {
        bgAlpha = Math.max(0f, Math.min(255f, alpha));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Drawable drawable : drawables) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.setAlpha((int) bgAlpha);
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}

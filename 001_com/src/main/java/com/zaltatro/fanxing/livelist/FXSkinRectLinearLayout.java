/*
 * Loads the corner radius once in init; each applySkin call builds a fresh GradientDrawable from
 * it, so a skin change needs another applySkin call. onMeasure and getRoundRectPath share
 * pathDirty to decide when the rounded-rectangle path is rebuilt.
 */
package com.zaltatro.fanxing.livelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

/**
 * LinearLayout whose background is a rounded rectangle filled with the skin's MSG_BOX color. The
 * background is rebuilt each time applySkin runs.
 */
public class FXSkinRectLinearLayout extends LinearLayout implements SkinAware {

    private float cornerRadius = 0f;
    private Path roundRectPath = new Path();
    private boolean pathDirty;

    public FXSkinRectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FXSkinRectLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Both the background and the path use the radius read here at construction.
        this.cornerRadius = getResources().getDimension(ResourceIds.DimenIds.kan_main_common_round_conner);
        DeviceInfoMonitor.getModel();
        // API 11~18 使用软件绘制
        if (Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void applySkinBackground() {
        // Colors are looked up at call time, so the background follows whichever skin is active
        // when applySkin runs.
        int msgBox = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
        int line = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(cornerRadius);
        gd.setColor(msgBox);
        setBackgroundDrawable(gd);
    }

    @Override
    public void applySkin() {
        applySkinBackground();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    // 尺寸发生变化, 路径需要更新
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are read before super.onMeasure so the comparison sees the previous measurement;
        // on the first pass both are 0.
        final int oldWidth = getMeasuredWidth();
        final int oldHeight = getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();
        final int newHeight = getMeasuredHeight();
        // When either dimension changed, pathDirty is cleared, so the next getRoundRectPath call
        // rebuilds the path.
        if (newWidth != oldWidth || newHeight != oldHeight) {
            pathDirty = false;
        }
    }

    private Path getRoundRectPath() {
        // A true pathDirty returns the stored path as is; otherwise the path is rebuilt from the
        // current size, so a 300x100 view gets a rect from (0,0) to (300,100) rounded by
        // cornerRadius on both axes.
        if (pathDirty) return roundRectPath;
        else roundRectPath.reset();
        final int width = getWidth();
        final int height = getHeight();
        RectF rect = new RectF(0f, 0f, width, height);
        roundRectPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        pathDirty = true;
        return roundRectPath;
    }
}

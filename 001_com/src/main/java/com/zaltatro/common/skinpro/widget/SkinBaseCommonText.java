/*
 * Colors a TextView and its compound drawables by a selection flag of its own: when set, the
 * COMMON_WIDGET color tints both; otherwise drawables take BASIC_WIDGET and text PRIMARY_TEXT.
 * applySkin snapshots the compound drawables and builds both filters, and applyColors reapplies on
 * each drawable state change.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinBaseCommonText extends TextView implements SkinAware {
    // 缓存颜色滤镜
    private ColorFilter basicFilter;
    private ColorFilter commonFilter;
    /**
     * Kept apart from View's selected state; setViewSelected only stores it, and the colors change
     * on the next state change or applySkin.
     */
    private boolean selected = false;
    private Drawable[] compoundDrawables;

    public SkinBaseCommonText(Context context) {
        super(context);
    }

    public SkinBaseCommonText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBaseCommonText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewSelected(boolean select){
        this.selected = select;
    }

    /**
     * 加载 Drawable 并初始化颜色滤镜
     */
    private void loadDrawablesAndFilters() {
        // Only drawables present at this point are tinted later; drawables set afterwards are
        // ignored until applySkin runs again.
        compoundDrawables = getCompoundDrawables();
        // 获取颜色配置
        int basicColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        int commonColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);

        // 预创建滤镜（避免重复计算）
        basicFilter = SkinEngine.getInstance().createTintFilter(basicColor);
        commonFilter = SkinEngine.getInstance().createTintFilter(commonColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColors();
    }

    /**
     * 应用当前状态对应的颜色
     */
    private void applyColors() {
        // Before the first applySkin nothing is recolored, text color included.
        if (compoundDrawables == null) {
            return;
        }
        // 更新 Drawable 颜色
        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                // 使用 mutate() 避免影响其他实例
                drawable.mutate().setColorFilter(selected ? commonFilter : basicFilter);
            }
        }
        if (selected) {
            // Text color is read from the engine each time rather than cached like the filters.
            setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        }else {
            setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        }
    }

    @Override
    public void applySkin() {
        loadDrawablesAndFilters();
        applyColors();
    }
}

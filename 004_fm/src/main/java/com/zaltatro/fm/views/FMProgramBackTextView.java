/*
 * Swaps the background to a skin-tinted rounded drawable while the view is selected, and puts the
 * earlier background back once it is deselected.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.modulefm.R;

/**
 * 选中时按当前皮肤颜色着色背景
 */
public class FMProgramBackTextView extends TextView {

    private Drawable mNormalBackground;
    /**
     * True while the tinted drawable is shown; it makes sure mNormalBackground is captured only
     * once for each period of selection.
     */
    private boolean mTinted;

    public FMProgramBackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FMProgramBackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only the selected state changes the background. When deselected, the background held
        // before selection is put back.
        if (isSelected()) {
            Drawable findrawable = getResources().getDrawable(R.drawable.fm_round_corner_btn_normal);
            ColorFilter filter = SkinEngine.createTintFilter(
                    SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));

            if (findrawable != null && filter != null) {
                findrawable.setColorFilter(filter);
                // Without this check, a second state change while selected would save the tinted
                // drawable as the normal background, and deselecting could not restore the
                // original.
                if (!mTinted) {
                    mNormalBackground = getBackground();
                    mTinted = true;
                }
                setBackgroundDrawable(findrawable);
            }
        } else if (mTinted) {
            mTinted = false;
            setBackgroundDrawable(mNormalBackground);
        }
    }
}

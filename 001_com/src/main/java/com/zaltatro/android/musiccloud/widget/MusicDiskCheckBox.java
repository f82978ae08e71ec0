/*
 * Sets up a skinned check box from three bundled drawables once inflation finishes, wraps their
 * bitmaps in new BitmapDrawable objects, and tints it with colors read from the SkinEngine
 * singleton. applySkin repeats that tinting, so a later skin change reaches the box again.
 */
package com.zaltatro.android.musiccloud.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.base.ViperCheckBox;
import com.zaltatro.viper.R;

public class MusicDiskCheckBox extends ViperCheckBox {

    public MusicDiskCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All three resources must be bitmap drawables: the casts below throw ClassCastException
        // for any other drawable type.
        checkedDrawable = getResources().getDrawable(R.drawable.viper_btn_check_off_default);
        uncheckedEnabledDrawable = getResources().getDrawable(R.drawable.viper_btn_check_on_default);
        uncheckedDisabledDrawable = getResources().getDrawable(R.drawable.viper_btn_check_disable);
        if (checkedDrawable != null && ((BitmapDrawable) checkedDrawable).getBitmap() != null) {
            // A new BitmapDrawable over the same bitmap gives a second drawable object alongside
            // the one loaded from resources.
            checkedNotCheckDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) checkedDrawable).getBitmap());
        }
        if (uncheckedEnabledDrawable != null && ((BitmapDrawable) uncheckedEnabledDrawable).getBitmap() != null) {
            enabledNotCheckDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) uncheckedEnabledDrawable).getBitmap());
        }
        if (uncheckedDisabledDrawable != null && ((BitmapDrawable) uncheckedDisabledDrawable).getBitmap() != null) {
            uncheckedDisabledDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) uncheckedDisabledDrawable).getBitmap());
        }

        updateDrawables();

        setButtonDrawable(uncheckedEnabledDrawable);
    }

    public void updateDrawables() {
        // Passes BASIC_WIDGET, COMMON_WIDGET and BASIC_WIDGET in that order, looked up again on
        // every call, so calling it after a skin change uses the new colors.
        setColorFilters(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET),
                SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), SkinEngine.getInstance()
                        .getColorByType(SkinColorType.BASIC_WIDGET));
    }

    @Override
    public void applySkin() {
        updateDrawables();
    }

    /**
     * Returns the drawable loaded from viper_btn_check_on_default, which onFinishInflate also sets
     * as the button image.
     */
    public Drawable getNormalDrawable() {
        return uncheckedEnabledDrawable;
    }
}

package com.zaltatro.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

/**
 * The desktop lyric's lock button: the lock icon, in the skin's widget colour while locked and
 * dimmed while not.
 */
public class KGDeskLyricLockBtn extends ImageView implements SkinAware {

    private boolean locked;

    public KGDeskLyricLockBtn(Context context) {
        this(context, null);
    }

    public KGDeskLyricLockBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.minilyric_desktop_lock);
        if (!isInEditMode()) {
            applySkin();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        setSelected(locked);
        applySkin();
    }

    /** Shows the lock state that the settings hold. */
    public void updateLockState() {
        setLocked(AudioSettingsPreferences.getInstance().isDesktopLyricLock());
    }

    @Override
    public void applySkin() {
        setColorFilter(SkinEngine.getInstance().getColorByType(locked ? SkinColorType.COMMON_WIDGET
                : SkinColorType.SECONDARY_TEXT));
        setImageAlpha(locked ? 255 : 128);
    }
}

/*
 * A PlayerQueueSpotter that, with skin on, takes its two colors and its line color from the skin
 * engine, and otherwise uses fixed white tints. setSkinEnabled switches between the two modes and
 * recolors at once.
 */
package com.zaltatro.android.app.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinPlayerQueueSpotter extends PlayerQueueSpotter implements
        SkinAware {

    /**
     * By default both color roles read the same skin type.
     */
    private SkinColorType primaryColorType = SkinColorType.SECONDARY_TEXT;
    private SkinColorType secondaryColorType = SkinColorType.SECONDARY_TEXT;
    private boolean skinEnabled = false;

    public SkinPlayerQueueSpotter(Context context) {
        super(context);
    }

    public SkinPlayerQueueSpotter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinPlayerQueueSpotter(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkinPlayerQueueSpotter(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setSkinEnabled(boolean enabled) {
        skinEnabled = enabled;
        applySkin();
    }

    @Override
    public void applySkin() {
        int colorbg;
        int colorfg;
        if (skinEnabled) {
            int bg = SkinEngine.getInstance().getColorByType(
                    secondaryColorType);
            int front = SkinEngine.getInstance().getColorByType(primaryColorType);
            // Only the RGB of each skin color is kept, and the alpha is forced to 0xE5 for the
            // background and 0x66 for the foreground; for example, a skin color of 0xFF123456
            // becomes 0xE5123456.
            colorbg = (bg & 0x00FFFFFF) | 0xE5000000;
            colorfg = (front & 0x00FFFFFF) | 0x66000000;
            setLineColor(SkinEngine.getInstance().getColorByType(
                    SkinColorType.BOLD_LINE));
        } else {
            // Without skin, fixed white at alphas 0xCC and 0x4D is used, and the line color is
            // left as it was.
            colorbg = 0xCCFFFFFF;
            colorfg = 0x4DFFFFFF;
        }
        setColors(colorbg, colorfg);

    }
}

/*
 * Derives skin colors: the alpha helpers change only the alpha byte of an ARGB int, and
 * toLightVariant gives a pale, full-brightness color of the same hue.
 */
package com.zaltatro.common.skinpro.utils;

import android.graphics.Color;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class ColorUtils {
    public static int withAlpha(int color, float alpha) {
        // E.g. 0.14 × 255 = 35.7 truncates to 35; 1.2 wraps to 306 % 256 = 50.
        int a = ((int) (alpha * 255)) % 256;
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }
    public static int multiplyAlpha(int color, float ratio) {
        int alpha = (int)(Color.alpha(color) * ratio); // 原 alpha 按比例缩放
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int toLightVariant(int baseColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        // A saturation of 0.9 becomes 0.3, and 0.5 is floored at 0.2.
        hsv[1] = Math.max(0.2f, hsv[1] - 0.6f);
        hsv[2] = 1.0f;
        return Color.HSVToColor(hsv);
    }

    public static int getCommonWidgetColor() {
        int base = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        return toLightVariant(base);
    }
}

/*
 * Static helpers that read colours from the skin engine and derive variants: colours with scaled
 * or replaced alpha, rounded-rectangle backgrounds with a thin stroke, and enabled/disabled colour
 * state lists for a send button. Alpha is handled two ways: withAlpha, getAlphaColor and
 * getSecondaryText80 multiply the existing alpha by a factor, while setAlpha overwrites it with a
 * fixed value.
 */
package com.zaltatro.android.app.common.comment.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 皮肤颜色辅助
 *
 */
public class SkinColors {

    /**
     * 获取指定的皮肤颜色
     *
     */
    public static int getSkinColor(String key, int def) {
        //for user_name color
        if (key != null && key.equals("skin_comment_name")) {
            // For the name colour, a result of exactly 0 is treated as missing and replaced by the
            // skin's headline text colour; all other keys rely on the engine's own fallback.
            int color = SkinEngine.getInstance().getColor(key, def);
            if (color == 0) {
                return SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
            }
            return color;
        }

        return SkinEngine.getInstance().getColorWithFallback(key, def);
    }

    /**
     * 获取指定的皮肤颜色并设置Alpha
     */
    public static int getSkinColorAlpha(String key, int def, int alpha) {
        // The alpha here replaces the original rather than scaling it: colour 0x80FF0000 with
        // alpha 0x40 gives 0x40FF0000.
        int color = getSkinColor(key, def);
        return setAlpha(color, alpha);
    }

    /**
     * 获取皮肤指定颜色的透明度
     */
    public static int getAlphaColor(SkinColorType colorType, double factor) {
        int color = SkinEngine.getInstance().getColorByType(colorType);
        // Scales the current alpha and truncates: 255 × 0.7 = 178.5 becomes 178. The factor should
        // stay within 0 to 1 to keep alpha in 0 to 255.
        return Color.argb((int) (Color.alpha(color) * factor),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 获取PrimaryTextColor的前景色
     */
    public static int getPrimaryTextColor(double factor) {
        return getAlphaColor(SkinColorType.PRIMARY_TEXT, factor);
    }

    @NonNull
    public static GradientDrawable createRoundBg(Context context, int background, int stroke, int dimen) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // dimen is in dp and converted to px for the corner radius; the stroke is always 0.5 dp
        // wide, in the stroke colour.
        gradientDrawable.setCornerRadius(DisplayUtils.dip2px(context, dimen));
        gradientDrawable.setStroke(DisplayUtils.dip2px(context, 0.5f), stroke);
        gradientDrawable.setColor(background);
        return gradientDrawable;
    }

    public static int getSecondaryText80() {
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        // Alpha is scaled to 80%; for example, 255 becomes (int)204.0 = 204.
        return Color.argb((int) (Color.alpha(color) * 0.8),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    @Deprecated
    public static int getMsgLabelShadow() {
        return getAlphaColor(SkinColorType.MSG_LABEL_SHADOW, 0.5d);
    }

    @Deprecated
    public static int getPrimaryText70() {
        return getPrimaryTextColor(0.7d);
    }

    @Deprecated
    public static int getPrimaryText65() {
        return getPrimaryTextColor(0.65d);
    }

    @Deprecated
    public static int getPrimaryText50() {
        return getPrimaryTextColor(0.5d);
    }

    @Deprecated

    public static int getLineColor50() {
        return getAlphaColor(SkinColorType.LINE, 0.5d);
    }

    @Deprecated
    public static GradientDrawable createLineDrawable(Context context) {
        // Same colours as createBoldLineDrawable, but with a 20 dp corner radius instead of 4 dp.
        return createRoundBg(context, SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE),
                SkinEngine.getInstance().getColorByType(SkinColorType.LINE), 20);
    }

    public static GradientDrawable createBoldLineDrawable(Context context) {
        return createRoundBg(context, SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE),
                SkinEngine.getInstance().getColorByType(SkinColorType.LINE), 4);
    }

    public static GradientDrawable createTransparentRoundBg(Context context) {
        // Fill 0 is fully transparent. The stroke is white with alpha (int)(255 × 0.10) = 25,
        // which gives 0x19FFFFFF.
        return createRoundBg(context, 0, setAlpha(0xffffffff, (int) (0xff * 0.10)), 20);
    }

    public static GradientDrawable createTransparentBg(Context context) {
        // Same as createTransparentRoundBg, with a 4 dp radius.
        return createRoundBg(context, 0, setAlpha(0xffffffff, (int) (0xff * 0.10)), 4);
    }

    public static int withAlpha(int color, double alpah) {
        return Color.argb((int) (Color.alpha(color) * alpah),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Send-button text: the skin's headline text colour, at half its alpha while the button is
     * disabled (nothing typed yet).
     */
    public static android.content.res.ColorStateList getSendTextColors(Context context) {
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        // The disabled spec must come first: a ColorStateList uses the first matching spec, and
        // the empty spec matches every state.
        return new android.content.res.ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{withAlpha(color, 0.5), color});
    }

    /**
     * Send-button background: the skin's common widget colour, with the skin's disabled widget
     * colour while the button is disabled.
     */
    public static android.content.res.ColorStateList getSendBackgroundColors(Context context) {
        return new android.content.res.ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET_DISABLE),
                        SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET)});
    }

    public static int setAlpha(int color, int alpha) {
        // Keeps the RGB bits and puts alpha into the top byte. Shifting by 24 keeps only alpha's
        // low 8 bits, so 0x140 acts like 0x40.
        return (color) & 0x00FFFFFF | alpha << 24;
    }


}

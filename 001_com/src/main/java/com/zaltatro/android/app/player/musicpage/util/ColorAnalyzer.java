/*
 * Takes a bitmap's dominant color and returns a slightly brighter, more saturated version of it,
 * adjusted in HSV space.
 */
package com.zaltatro.android.app.player.musicpage.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zaltatro.common.utils.ImageUtil;

public class ColorAnalyzer {
    public static int getAdjustedColor(Bitmap bitmap){
        int color = ImageUtil.getDominantColor(bitmap);
        float tone[] = new float[3];
        Color.colorToHSV(color,tone);
        // Dark colors, with a value under 0.3, go back unchanged.
        if (tone[2]*100 < 30){
           return Color.HSVToColor(tone);
        }
        // Weakly saturated colors get a bigger value boost: value 0.5 and saturation 0.2 become
        // 0.65 and 0.25. Both channels cap at 1.
        if (tone[1]*100<40){
            tone[2]=Math.min(1f, tone[2] +0.15f);
            tone[1]=Math.min(1f, tone[1] +0.05f);
        }else {
            tone[2]=Math.min(1f, tone[2] +0.1f);//val
            tone[1]=Math.min(1f, tone[1] +0.05f);//sat
        }
        return Color.HSVToColor(tone);
    }
}

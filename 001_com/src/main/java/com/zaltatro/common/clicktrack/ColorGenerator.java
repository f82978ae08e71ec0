/*
 * Gives each numeric id one semi-transparent, near-fully-saturated color and caches it, so the
 * same id keeps its color until reset. New colors get a random hue. A color is rejected when its
 * HSV cone distance to the skin color, to white or to any color already handed out is too small.
 * reset clears the cache and reloads the skin color; until it runs, skinColor is 0.
 */
package com.zaltatro.common.clicktrack;

import android.graphics.Color;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ColorGenerator {
    /**
     * Besides answering repeat lookups, the cached values are the set that every new color must
     * keep its distance from.
     */
    private Map<Long, Integer> colorCache = new HashMap<>();
    private Random random = new Random();
    private int skinColor;// 当前皮肤颜色
    private int ignoredColor = Color.WHITE;// 被忽略的颜色

    public int getColor(long id) {
        if (colorCache.containsKey(id)) {
            return colorCache.get(id);
        } else {
            int color = generateValidColor();
            colorCache.put(id, color);
            return color;
        }
    }

    private int generateValidColor() {
        int color;
        int tryCount = 10;
        // Up to 10 random tries are checked. If all fail, an unchecked color is returned, so a
        // color is always produced but it may sit close to existing ones once many ids are cached.
        for (int i = 0; i < tryCount;i++){
            color = generateColor();
            if (isValidColor(color)) {
                DebugLog.info("lzm", "gen color tried " + (i + 1) + " times");
                return color;
            }
        }
        DebugLog.warn("lzm", "gen color unchecked");
        return generateColor();
    }

    private boolean isValidColor(int color) {
        if (isTooSimilar(color, skinColor) || isTooSimilar(color, ignoredColor)) {
            return false;
        }

        for (int cachedColor : colorCache.values()) {
            if (isTooSimilar(color, cachedColor)) {
                return false;
            }
        }
        return true;
    }

    private int generateColor() {
        // Worked example: nextFloat 0.5 gives (1.118034 % 1) = 0.118034, so the hue is about 42.5
        // degrees; the modulo keeps the hue in [0, 360).
        float hue = 360 * ((random.nextFloat() + 0.618034f) % 1);// 增加间隔，先黄金比例
        // 153为透明度
        return Color.HSVToColor(153, new float[]{hue, 0.99f, 0.95f});
    }

    private boolean isTooSimilar(int colorA, int colorB) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorA, hsv);
        HsvColor hsvA = new HsvColor(hsv[0], hsv[1], hsv[2]);
        Color.colorToHSV(colorB, hsv);
        double similarity = HsvColor.distance(hsvA, new HsvColor(hsv[0], hsv[1], hsv[2]));
        // With this generator's saturation 0.99 and value 0.95, each color lies on a circle of
        // radius about 47, so two hues less than about 24.6 degrees apart fall under 20 and are
        // rejected.
        return similarity < 20;
    }

    /**
     * Call this before a new round of getColor calls, so old ids lose their colors and the current
     * skin widget color is avoided.
     */
    public void reset() {
        colorCache.clear();
        skinColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
    }

    /**
     * Holds hue in degrees and saturation and value in 0..1, as produced by Color.colorToHSV.
     */
    public static class HsvColor {
        private static final double cosScale = Math.cos(Math.PI / 6) * 100;
        private static final double sinScale = Math.sin(Math.PI / 6) * 100;
        public float hue;
        public float saturation;
        public float value;

        public HsvColor(float hue, float saturation, float value) {
            this.hue = hue;
            this.saturation = saturation;
            this.value = value;
        }

        /**
         * Maps each color onto a cone and returns the Euclidean distance. Hue is the angle, the
         * radius is 50·value·saturation (sin 30°·100) and the height is 86.6·(1−value) (cos
         * 30°·100). Black sits at the apex, so black against a fully saturated bright color gives
         * sqrt(50² + 86.6²) = 100.
         */
        public static double distance(HsvColor a, HsvColor b) {
            double aX = sinScale * a.value * a.saturation * Math.cos(a.hue / 180F * Math.PI);// cos(color_H)即为x方向系数
            double aY = sinScale * a.value * a.saturation * Math.sin(a.hue / 180F * Math.PI);// sin(color_H)即为y方向系数
            double aZ = cosScale * (1 - a.value);
            double bX = sinScale * b.value * b.saturation * Math.cos(b.hue / 180F * Math.PI);// cos(color_H)即为x方向系数
            double bY = sinScale * b.value * b.saturation * Math.sin(b.hue / 180F * Math.PI);// sin(color_H)即为y方向系数
            double bZ = cosScale * (1 - b.value);
            return Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY) + (aZ - bZ) * (aZ - bZ));

        }

    }


}

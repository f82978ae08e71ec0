/*
 * Turns a run distance in kilometres into a comparison sentence built from string resources.
 * buildDistanceTip picks a bucket by distance and draws a random reference from it. It hands the
 * reference length and its resource ids to DistanceTip, which divides the distance by that length
 * and formats the ratio into the template.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistanceTips {
    /**
     * Each bucket maps a tip string resource to its reference length in kilometres; the medium
     * entries are written as metres divided by 1000.
     */
    private static Map<Integer, Float> shortDistanceTips = new HashMap<Integer, Float>();
    private static Map<Integer, Float> mediumDistanceTips = new HashMap<Integer, Float>();
    private static Map<Integer, Float> longDistanceTips = new HashMap<Integer, Float>();

    /**
     * Maps a tip resource to the variant used when the distance is shorter than the reference.
     * References without an entry here fall back to the main tip even below a ratio of 1.
     */
    private static Map<Integer, Integer> tipsMinResIds = new HashMap<Integer, Integer>();

    static {
        //<1km
        //公里数
        shortDistanceTips.put(R.string.kg_runner_distance_tips_carriage, 0.023f);

        // 1-10km
        mediumDistanceTips.put(R.string.kg_runner_distance_tips_golden_gate_bridge, 2700f / 1000f);
        mediumDistanceTips.put(R.string.kg_runner_distance_tips_mount_tai, 1500f / 1000f);
        mediumDistanceTips.put(R.string.kg_runner_distance_tips_khufu, 920f / 1000f);
        mediumDistanceTips.put(R.string.kg_runner_distance_tips_roman_coliseum, 520f / 1000f);
        mediumDistanceTips.put(R.string.kg_runner_distance_tips_eiffel_tower, 320f / 1000f);

        //>10km
        longDistanceTips.put(R.string.kg_runner_distance_tips_marathon, 42.195f);
        longDistanceTips.put(R.string.kg_runner_distance_tips_west_lake, 10f);


        tipsMinResIds.put(R.string.kg_runner_distance_tips_carriage, R.string.kg_runner_distance_tips_carriage_min);
        tipsMinResIds.put(R.string.kg_runner_distance_tips_golden_gate_bridge, R.string.kg_runner_distance_tips_golden_gate_bridge_min);
        tipsMinResIds.put(R.string.kg_runner_distance_tips_mount_tai, R.string.kg_runner_distance_tips_mount_tai_min);
        tipsMinResIds.put(R.string.kg_runner_distance_tips_eiffel_tower, R.string.kg_runner_distance_tips_eiffel_tower_min);
    }

    /**
     * The buckets are below 1, 1 to 10 inclusive, and above 10; negative input returns null. For
     * example, 5 km may draw the 1.5 km reference, giving a ratio of 3.33 that is shown with one
     * decimal as 3.3. 21 km drawing the 10 km reference gives 2.10, shown with two decimals.
     */
    public static String buildDistanceTip(float distance) {
        if (distance < 0) return null;
        int ref = 0;
        int min = 0;
        float baseDis = 0.0f;
        //短距离
        if (distance < 1) {
            ref = pickRandomKey(shortDistanceTips);
            baseDis = shortDistanceTips.get(ref);
        } else if (distance <= 10) {
            ref = pickRandomKey(mediumDistanceTips);
            baseDis = mediumDistanceTips.get(ref);
        } else {
            ref = pickRandomKey(longDistanceTips);
            baseDis = longDistanceTips.get(ref);
        }
        if (tipsMinResIds.containsKey(ref)) {
            min = tipsMinResIds.get(ref);
        }
        if (baseDis > 0 || ref > 0) {
            DistanceTip tip = new DistanceTip(baseDis, ref, min);
            if (distance > 10) {
                return tip.format(distance, 2);
            } else {
                return tip.format(distance, 1);
            }
        }
        return null;
    }

    private static int pickRandomKey(Map<Integer, Float> map) {
        if (map == null || map.size() == 0) {
            return 0;
        }
        List<Integer> keys = new ArrayList<Integer>();
        keys.addAll(map.keySet());
        // Math.random returns a value in [0, 1), so the index runs from 0 to size - 1. A null or
        // empty map yields 0.
        int random = (int) (Math.random() * keys.size());
        return keys.get(random);
    }

    static class DistanceTip {
        float unitDistance;
        int tipResId;
        int minTipResId;

        public DistanceTip(float unit, int tipResId, int minTipResId) {
            this.unitDistance = unit;
            this.tipResId = tipResId;
            this.minTipResId = minTipResId;
        }

        /**
         * A zero reference length gives a ratio of 0 instead of an infinite one.
         */
        private float toRatio(float distance) {
            if (unitDistance != 0) {
                return distance / unitDistance;
            }
            return 0;
        }

        /**
         * A ratio below 1, such as 1.2 km against the 2.7 km reference giving 0.4, switches to the
         * shorter-than variant when one exists. The template receives the ratio as an already
         * formatted string, and any exception yields null.
         */
        public String format(float distance, int decimal) {
            try {
                float r = toRatio(distance);
                int ref = tipResId;
                if (r < 1) {
                    if (minTipResId > 0) {
                        ref = minTipResId;
                    }
                }
                Context c = KGApplication.getContext();
                String formatTemplate = c.getString(ref);
                String d = String.format("%." + decimal + "f", r);
                if (formatTemplate != null) {
                    return String.format(formatTemplate, d);
                }
                return formatTemplate;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}

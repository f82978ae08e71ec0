/*
 * Maps quality data to display values. getQualityFromFlags scans a bitmask through mask and level
 * arrays paired by index, in priority order, so both arrays must keep the same length and order.
 * setQualityBadge maps an integer quality code to a badge image on an ImageView, or hides it.
 */
package com.zaltatro.hw.app.util;

import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.viper.R;

/**
 * 音质显示
 */

public class QualityUtils {
    // 音质标志位（按优先级从高到低）
    private static final int[] qualityMasks = {
            128,            // DSD
            16777216,       // Viper母带
            268435456,      // Viper纯净
            64,             // HiRes
            32,             // 超高
            16,             // 最高
            4               // 高
    };
    // 对应的音质等级
    private static final AudioQuality[] qualityLevels = {
            AudioQuality.QUALITY_DSD,
            AudioQuality.QUALITY_VIPER_MASTERTAPE,
            AudioQuality.QUALITY_VIPER_CLEAR,
            AudioQuality.QUALITY_HI_RES,
            AudioQuality.QUALITY_SUPER,
            AudioQuality.QUALITY_HIGHEST,
            AudioQuality.QUALITY_HIGH
    };
    /**
     * 从音质标志中获取最高音质
     * @param bitrateFlags 音质标志bitmask
     * @return 对应的AudioQuality等级
     */
    public static AudioQuality getQualityFromFlags(long bitrateFlags) {
        for (int i = 0; i < qualityMasks.length; i++) {
            // A level counts only when all bits of its mask are set, and the first hit wins. Flags
            // 192 (128 | 64) therefore yield QUALITY_DSD, not QUALITY_HI_RES. With no match the
            // method falls through to QUALITY_HIGH.
            if ((bitrateFlags & qualityMasks[i]) == qualityMasks[i]) {
                return qualityLevels[i];
            }
        }
        return AudioQuality.QUALITY_HIGH; // 默认返回高音质
    }
    /**
     * 设置音质标识，-1表示无标识
     */
    public static void setQualityBadge(ImageView targetImg, int audioQuality) {
        if (audioQuality == -1) {
            targetImg.setVisibility(View.GONE);
            return;
        }

        targetImg.setVisibility(View.VISIBLE);

        // Only codes 3 and 4 get a badge, and any other code hides the view again right after it
        // was made visible.
        switch (audioQuality) {
            case 3:
                targetImg.setImageResource(R.drawable.hw_viper_icon_hires_xx);
                break;
            case 4:
                targetImg.setImageResource(R.drawable.hw_viper_icon_dsd_xx);
                break;
            default:
                // 其他音质不显示标识
                targetImg.setVisibility(View.GONE);
                break;
        }
    }
}

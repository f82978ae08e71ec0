/*
 * Maps numeric audio-quality codes to enum constants and to the short string names used elsewhere,
 * and back again. fromCode and fromName turn raw input into constants, normalize folds codes into
 * a smaller set, and compareQuality ranks two codes. The name mapping does not round-trip for
 * every code. Code 4 also produces "128", and "128" parses back to QUALITY_HIGH. Every helper is
 * static and stateless, and unknown input falls through to a default branch rather than throwing.
 */
package com.zaltatro.common.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 音质定义
 */

public enum AudioQuality {
    QUALITY_NONE(-1),
    QUALITY_LOW(0),
    QUALITY_HIGH(1),
    QUALITY_HIGHEST(2),
    QUALITY_SUPER(3),
    QUALITY_NORMAL(4),
    QUALITY_HI_RES(5),
    QUALITY_DSD(6),
    QUALITY_VIPER_MASTERTAPE(30),
    QUALITY_VIPER_CLEAR(33),
    ;

    private int code;

    AudioQuality(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any code not listed, including -1 itself, yields QUALITY_NONE, so callers can compare
     * against QUALITY_NONE instead of checking for null.
     */
    public static AudioQuality fromCode(int code) {
        switch (code) {
            case 0:
                return QUALITY_LOW;
            case 1:
                return QUALITY_HIGH;
            case 2:
                return QUALITY_HIGHEST;
            case 3:
                return QUALITY_SUPER;
            case 4:
                return QUALITY_NORMAL;
            case 5:
                return QUALITY_HI_RES;
            case 6:
                return QUALITY_DSD;
            case 30:
                return QUALITY_VIPER_MASTERTAPE;
            case 33:
                return QUALITY_VIPER_CLEAR;
            default:
                return QUALITY_NONE;
        }
    }

    /**
     * 一些既定的音质，将清洗为更明确的音质
     *
     * @param code 待格式化的音质
     * @return 格式化后的音质code
     */
    public static int normalize(int code) {
        // NORMAL (4) is folded into HIGH, so normalize(4) returns 1. The two VIPER codes (30, 33)
        // and any unknown code return -1.
        switch (code) {
            case 0:
                return QUALITY_LOW.getCode();
            case 1:
            case 4:
                return QUALITY_HIGH.getCode();
            case 2:
                return QUALITY_HIGHEST.getCode();
            case 3:
                return QUALITY_SUPER.getCode();
            case 5:
                return QUALITY_HI_RES.getCode();
            case 6:
                return QUALITY_DSD.getCode();
            default:
                return QUALITY_NONE.getCode();
        }
    }

    /**
     * 比较几个音质的优劣
     *
     * @param quality1
     * @param quality2
     * @return quality1 == quality2 返回 0; quality1 更优时返回正数; quality2 更优时返回负数
     */
    public static int compareQuality(int quality1, int quality2) {
        if (quality1 == quality2) {
            return 0;
        }
        // Three codes outrank everything else, in this order: DSD, then VIPER_MASTERTAPE, then
        // VIPER_CLEAR. Each is checked for quality1 before quality2, so compareQuality(30, 33)
        // returns 1.
        if (QUALITY_DSD.getCode() == quality1) {
            return 1;
        }
        if (QUALITY_DSD.getCode() == quality2) {
            return -1;
        }
        if (QUALITY_VIPER_MASTERTAPE.getCode() == quality1) {
            return 1;
        }
        if (QUALITY_VIPER_MASTERTAPE.getCode() == quality2) {
            return -1;
        }
        if (QUALITY_VIPER_CLEAR.getCode() == quality1) {
            return 1;
        }
        if (QUALITY_VIPER_CLEAR.getCode() == quality2) {
            return -1;
        }
        // The remaining codes are ranked by plain subtraction, so compareQuality(2, 5) returns -3
        // and compareQuality(4, 3) returns 1. NORMAL therefore ranks above SUPER here.
        return quality1 - quality2;
    }

    /**
     * 获取音质标识
     */
    public static String getQualityName(int quality) {
        // Codes 0, 1, 4, -1 and anything unlisted all fall through to "128".
        if (QUALITY_HIGHEST.getCode() == quality) {
            return "320";
        } else if (QUALITY_SUPER.getCode() == quality) {
            return "flac";
        } else if (QUALITY_HI_RES.getCode() == quality) {
            return "high";
        } else if (QUALITY_DSD.getCode() == quality) {
            return "super";
        } else if(QUALITY_VIPER_CLEAR.getCode() == quality){
            return "viper_clear";
        } else if(QUALITY_VIPER_MASTERTAPE.getCode() == quality){
            return "viper_tape";
        }
        return "128";
    }

    @NonNull
    public static AudioQuality fromName(String name) {
        // A null or empty name gives QUALITY_HIGHEST. A non-empty but unknown name gives
        // QUALITY_NONE.
        if (TextUtils.isEmpty(name)) {
            return QUALITY_HIGHEST;
        }
        if ("128".equals(name)) {
            return QUALITY_HIGH;
        } else if ("320".equals(name)) {
            return QUALITY_HIGHEST;
        } else if ("flac".equals(name)) {
            return QUALITY_SUPER;
        } else if ("high".equals(name)) {
            return QUALITY_HI_RES;
        } else if ("super".equals(name)) {
            return QUALITY_DSD;
        }else if ("viper_clear".equals(name)){
            return QUALITY_VIPER_CLEAR;
        }else if ("viper_tape".equals(name)){
            return QUALITY_VIPER_MASTERTAPE;
        }else {
            return QUALITY_NONE;
        }
    }
}

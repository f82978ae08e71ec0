/*
 * Enumerates sound-quality tiers with integer values, Chinese display labels, and short code
 * names. fromValue maps any unlisted value to UNKNOWN.
 */
package com.zaltatro.common.entity;

public enum SoundQuality {
    UNKNOWN(-1),        //未知
    LE(0),              //流畅
    SD(1),              //标清
    HD(2),              //高清
    SQ(3),              //超清
    RQ(4);              //蓝光

    private int value;

    SoundQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SoundQuality fromValue(int value){
        switch (value) {
            case 0:
                return LE;
            case 1:
                return SD;
            case 2:
                return HD;
            case 3:
                return SQ;
            case 4:
                return RQ;
            default:
                return UNKNOWN;
        }
    }

    public String getLabel() {
        switch (this) {
            case LE:
                return "流畅";
            case SD:
                return "标清";
            case HD:
                return "高清";
            case SQ:
                return "超清";
            case RQ:
                return "蓝光";
            default:
                // UNKNOWN is the only constant without a label, so callers displaying this must
                // handle null.
                return null;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case LE:
                return "LE";
            case SD:
                return "SD";
            case HD:
                return "HD";
            case SQ:
                return "SQ";
            case RQ:
                return "RQ";
            default:
                // Only UNKNOWN reaches this branch, so it prints as "LE", the same as the lowest
                // tier.
                return "LE";
        }
    }
}

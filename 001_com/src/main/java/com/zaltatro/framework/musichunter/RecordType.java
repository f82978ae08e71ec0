/*
 * Defines integer codes for recognition modes and reports which codes are hunter types.
 */
package com.zaltatro.framework.musichunter;

public class RecordType {

    /**
     * 哼唱
     */
    public static int TYPE_HUMMING = 1;

    public static int TYPE_MUSICHUNTER = 0;

    /**
     * 连续识别
     */
    public static int TAB_CONTINUOUS_IDENTIFY = 2;

    /**
     * 是否音乐雷达
     */
    public static boolean isHunterType(int type) {
        // Compares against the current static values, which are not final.
        return type == TYPE_MUSICHUNTER || type == TAB_CONTINUOUS_IDENTIFY;
    }

}

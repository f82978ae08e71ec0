/*
 * Maps a VIP level and a music-package level to fee-state codes and builds display names. isVip
 * accepts 1 to 4 and 6, while isMusicPackage accepts 1 to 4. getFeeState combines the two, using
 * level below 3 versus above 2 to split the light package from the deluxe one.
 */
package com.zaltatro.framework.musicfees.vip2;

public class VipLevelUtils {


    public static int getFeeState(int currentVipLevel, int blackDiamondLevel) {
        if (!isVip(currentVipLevel) && !isMusicPackage(blackDiamondLevel))
            return 1;

        //普通VIP
        if (isVip(currentVipLevel) && !isMusicPackage(blackDiamondLevel) && currentVipLevel < 3)
            return 2;

        //轻音乐包
        if (!isVip(currentVipLevel) && isMusicPackage(blackDiamondLevel) && blackDiamondLevel < 3)
            return 3;
        //豪华音乐包
        if (!isVip(currentVipLevel) && isMusicPackage(blackDiamondLevel) && blackDiamondLevel > 2)
            return 4;

        //轻音乐包
        if (isVip(currentVipLevel) && isMusicPackage(blackDiamondLevel) && currentVipLevel < 3 && blackDiamondLevel < 3)
            return 5;
        //豪华音乐包
        if (isVip(currentVipLevel) && isMusicPackage(blackDiamondLevel) && currentVipLevel < 3 && blackDiamondLevel > 2)
            return 6;

        // Reached when the VIP level is 3, 4 or 6, as in (6, 0) or (3, 2), because every VIP
        // branch above needs currentVipLevel below 3.
        return 0;
    }


    public static String getVipName(int isHighVip) {
        String sss = "";
        // Only exactly 1 gives plain "VIP"; any other value, including 0, adds the "超级" prefix.
        if (isHighVip != 1) {
            sss = "超级";
        }

        return sss + "VIP";
    }


    public static String getPackageName(int packageType) {
        String sss = "";
        // Types below 3 give plain "音乐包"; 3 and above add the "豪华" prefix.
        if (packageType < 3) {
            sss = "";
        } else {
            sss = "豪华";
        }

        return sss + "音乐包";
    }

    public static boolean isVip(int num) {
        // 5 is excluded and 6 is included, so 6 counts as VIP but not as a music package.
        return (num > 0 && num < 5) || num == 6;
    }

    public static boolean isMusicPackage(int num) {
        return (num > 0 && num < 5);
    }
}

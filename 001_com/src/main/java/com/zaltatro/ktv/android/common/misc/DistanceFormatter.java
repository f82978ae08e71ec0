/*
 * Turns a distance into a short display string of a number plus a unit suffix, rounding up onto a
 * coarse scale. Negative input gives "0" with the "米" suffix. Distances up to 900 become whole
 * hundreds with only "米" appended. Larger ones become thousands with "千" then "米" appended: steps
 * of one up to 20000, then steps of 5 up to 50, then steps of 50 up to 500. Anything above 500000
 * returns a fixed phrase with no suffix.
 */
package com.zaltatro.ktv.android.common.misc;

public class DistanceFormatter {
    private static float earthRadius = 6378.137f;

    public static CharSequence formatDistance(int distance) {
        StringBuffer stringBuffer = new StringBuffer();
        // Check order matters: each branch relies on all earlier upper bounds having failed, so
        // the tiers must stay in ascending order.
        if (distance < 0) {
            stringBuffer.append(0);
        } else if (distance <= 50) {
            stringBuffer.append(50);
        } else if (distance <= 900) {
            // Integer division then +1 always rounds up, even at exact hundreds: 350 gives 400,
            // and 300 also gives 400.
            stringBuffer.append((distance / 100 + 1) * 100);
        } else if (distance <= 20000) {
            // Rounds up to the next whole thousand: 1500 gives "2千米", 901 gives "1千米", 20000 gives
            // "21千米".
            stringBuffer.append(distance / 1000 + 1);
            stringBuffer.append("千");
        } else if (distance <= 25000) {
            stringBuffer.append(25);
            stringBuffer.append("千");
        } else if (distance <= 30000) {
            stringBuffer.append(30);
            stringBuffer.append("千");
        } else if (distance <= 35000) {
            stringBuffer.append(35);
            stringBuffer.append("千");
        } else if (distance <= 40000) {
            stringBuffer.append(40);
            stringBuffer.append("千");
        } else if (distance <= 45000) {
            stringBuffer.append(45);
            stringBuffer.append("千");
        } else if (distance <= 50000) {
            stringBuffer.append(50);
            stringBuffer.append("千");
        } else if (distance <= 100000) {
            stringBuffer.append(100);
            stringBuffer.append("千");
        } else if (distance <= 150000) {
            stringBuffer.append(150);
            stringBuffer.append("千");
        } else if (distance <= 200000) {
            stringBuffer.append(200);
            stringBuffer.append("千");
        } else if (distance <= 250000) {
            stringBuffer.append(250);
            stringBuffer.append("千");
        } else if (distance <= 300000) {
            stringBuffer.append(300);
            stringBuffer.append("千");
        } else if (distance <= 350000) {
            stringBuffer.append(350);
            stringBuffer.append("千");
        } else if (distance <= 400000) {
            stringBuffer.append(400);
            stringBuffer.append("千");
        } else if (distance <= 450000) {
            stringBuffer.append(450);
            stringBuffer.append("千");
        } else if (distance <= 500000) {
            stringBuffer.append(500);
            stringBuffer.append("千");
        } else {
            // Returned directly so that the "米" suffix below is not appended.
            return "千里之外";
        }
        stringBuffer.append("米");
        // The buffer itself is returned as the CharSequence.
        return stringBuffer;
    }
}

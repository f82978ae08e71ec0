/*
 * Returns a random int between two bounds given in either order.
 */
package com.zaltatro.fanxing.util2;

import java.util.Random;

/**
 * 随机数生成器
 */
public class RandomUtils {
    /**
     * 生成两数之间的随机整数，包含较小值，不包含较大值
     */
    public static int randomInRange(int start, int end) {
        // Example start=10, end=3: range 7, offset 3, result 3 to 9. start must differ from end,
        // since Random.nextInt throws for a bound of 0.
        int range = Math.abs(end - start);
        int offset = start;
        if (start > end) {
            offset = end;
        }
        return (offset + new Random().nextInt(range));
    }
}

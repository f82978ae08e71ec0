/*
 * Holds a static flag that reset() sets back to false.
 */
package com.zaltatro.common.userinfo;

public class UserInfoState {
    private static boolean flag = false;

    public static void reset() {
        flag = false;
    }
}

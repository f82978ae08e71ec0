/*
 * Keeps a one-time flag in the private SharedPreferences file "ShowJumpFloat". isShowJump returns
 * false until markShowJump has stored true. Both methods open the file again on each call and do
 * nothing further if it comes back null.
 */
package com.zaltatro.fanxing.liveroom.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class ShowJumpHelper {

    private static final String SP_FILE_NAME = "ShowJumpFloat";
    private static final String SP_KEY = "ShowJump";

    /**
     * 是否展示过跳转
     * @param context context
     * @return true 已经展示
     */
    public static boolean isShowJump(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        if (null == sharedPreferences) {
            return false;
        }
        boolean value = sharedPreferences.getBoolean(SP_KEY, false);
        return value;
    }


    /**
     * 标记已展示过跳转
     * @param context context
     */
    public static void markShowJump(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        if (null == sharedPreferences) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SP_KEY, true);
        // commit writes synchronously on the calling thread before returning, so an isShowJump
        // call that follows sees true.
        editor.commit();
    }
}

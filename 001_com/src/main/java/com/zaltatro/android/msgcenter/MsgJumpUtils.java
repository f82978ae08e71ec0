package com.zaltatro.android.msgcenter;

import android.content.Context;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;

/**
 * Jumps out of a message or a user page: opens a web page titled by a string resource.
 */
public class MsgJumpUtils {

    public static void openWebUrl(Context context, String url, int titleResId) {
        if (context == null) {
            return;
        }
        KugouWebUtils.startWebActivity(context, context.getString(titleResId), url);
    }
}

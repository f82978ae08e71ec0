package com.zaltatro.fm.share;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.constant.CommonPaths;
import com.zaltatro.fm.util.ScreenshotUtil;

/** The play menu's screenshot for sharing. */
public class SharedBitmap {

    /** Saves what the view shows as the share screenshot (CommonPaths.SCREENSHOT_PATH). */
    public static void screenShot(Context context, View view) {
        ScreenshotUtil.save(view, CommonPaths.SCREENSHOT_PATH);
    }
}

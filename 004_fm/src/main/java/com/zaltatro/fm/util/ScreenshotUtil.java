package com.zaltatro.fm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zaltatro.common.constant.GlobalConstants;
import com.zaltatro.common.utils.ImageUtil;

/** Screenshots of the FM play page, which the channel share page then shares. */
public class ScreenshotUtil {

    /** Saves what the view shows as the FM share screenshot (GlobalConstants.FM_SHARE_SCREENSHOT_PATH). */
    public static void saveScreenshot(Context context, View view) {
        save(view, GlobalConstants.FM_SHARE_SCREENSHOT_PATH);
    }

    /** Draws the view into a PNG at path; nothing is written for a missing or unmeasured view. */
    public static boolean save(View view, String path) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        boolean saved = ImageUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
        bitmap.recycle();
        return saved;
    }
}

/*
 * Draws a laid-out view onto an ARGB_8888 bitmap and saves it as a JPEG at the fixed runner share
 * path. If saving succeeded, it passes that path with the view's width and height to
 * ShareHelper.shareStep; otherwise it shows a failure toast. Every call overwrites the same file.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.viper.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 将View渲染到Bitmap后，分享
 */
public class ViewSharer {

    public static void share(Context context, View view) {
        if (saveViewBitmap(context, view)) {

            ShareHelper.shareStep(context, CommonConstants.RUNNER_SHARE_IMAGE_PATH,
                    new int[]{view.getWidth(), view.getHeight()});

        } else {
            ToastUtils.showToast(context, R.string.radio_running_share_failed);
        }
    }

    /**
     * 如果生成图片成功，路径为：CommonConstants.RUNNER_SHARE_IMAGE_PATH
     *
     * @return true:生成图片成功
     */
    private static boolean saveViewBitmap(Context context, View view) {
        FileOutputStream os = null;
        try {
            // The view's current width and height size the bitmap, so the view must already be
            // laid out; a zero size makes createBitmap throw, which the catch turns into false.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            File file = new FileHelper2(CommonConstants.RUNNER_SHARE_IMAGE_PATH);
            // An old image is deleted first; when none exists, missing parent directories are
            // created so the stream can open.
            if (!file.exists()) {
                final File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
            } else
                FileUtils.deleteFile(file);
            os = new FileOutputStream(CommonConstants.RUNNER_SHARE_IMAGE_PATH);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
            bitmap.recycle();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            // Runs on both paths; os is still null if drawing failed before the stream was opened.
            CursorUtils.closeQuietly(os);
        }
        return true;
    }

}

/*
 * Gives a dialog layout a background cut from the current skin image at the spot where the view
 * appears on screen. A one-shot pre-draw listener waits until the view is measured and positioned.
 * It then loads the skin bitmap, scales it to the screen size, crops the view's screen rectangle,
 * rounds the corners and sets the result as the background before the first frame.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.engine2.SkinColorCache;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

public class DialogBackgroundHelper {
    /**
     * Each call has its own registration, which its listener removes, so several views can be
     * waiting for their first draw at a time.
     */
    public static void applyBlurBackground(final View v, final Context context) {
        final ViewTreeObserverRegister register = new ViewTreeObserverRegister();
        register.register(v, new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                // Screen coordinates are used because the skin image is scaled to the full screen
                // size, so a crop at the same x and y matches the view's position on that image.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int measuredWidth = v.getMeasuredWidth();
                int measuredHeight = v.getMeasuredHeight();
                Bitmap bm = cropAndRound(loadSkinBitmap(SkinPage.DIALOG), x, y,
                        measuredWidth, measuredHeight, context);
                if (bm != null) {
                    setBackground(new BitmapDrawable(bm), v);
                }

                // Pins the layout height to the measured height, so later layout passes keep the
                // height the background was cut for.
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = measuredHeight;
                v.setLayoutParams(layoutParams);


                // Removing the listener after the first pass stops the crop from being redone on
                // every frame; returning true lets this draw proceed.
                register.unregister();
                return true;
            }
        });
    }

    private static Bitmap loadSkinBitmap(SkinPage dialog) {
        Bitmap skinBitmap = null;
        // The foreground process takes the dialog page bitmap from the skin engine. Other
        // processes read the dialog image that the skin manager cached (SkinColorCache).
        if (KGCommonApplication.isForeProcess()) {
            skinBitmap = SkinEngine.getInstance().getPageBitmap(dialog);
        } else {
            skinBitmap = SkinColorCache.getInstance().getSkinBitmap();
        }

        return skinBitmap;
    }

    /**
     * Scales the skin to exactly the screen width and height, then crops only when the view has a
     * positive size and the rectangle fits. For example, an 864×400 view at (108,700) on a
     * 1080×1920 screen fits, because 972 ≤ 1080 and 1100 ≤ 1920. If the rectangle does not fit,
     * the whole scaled image is rounded. A zero width or height returns the scaled image without
     * rounding.
     */
    private static Bitmap cropAndRound(Bitmap origin, int x, int y, int w, int h, Context context) {
        Bitmap fullImg = null;
        int[] screen = DisplayUtils.getScreenSize(context);
        fullImg = ImageUtil.scaleBitmap(origin, screen[0], screen[1]);

        if (w > 0 && h > 0) {
            if (DebugLog.enabled)
                DebugLog.print("dialog8", "fullImg.w=" + fullImg.getWidth() + "  fullImg.h=" + fullImg.getHeight());

            if (DebugLog.enabled)
                DebugLog.print("dialog8", "x=" + x + " y=" + y + "  w=" + w + " h=" + h);
            if (x + w <= fullImg.getWidth() && y + h <= fullImg.getHeight()) {
                try {
                    fullImg = Bitmap.createBitmap(fullImg, x, y, w, h);
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the crop is abandoned, the error is logged when DebugLog
                    // is on, and fullImg is set to null.
                    if (DebugLog.enabled) {
                        DebugLog.printMessage(e.toString());
                    }
                    e.printStackTrace();
                    fullImg = null;
                }
            }
            // The radius comes from the dialog8_background_radius dimension, converted to pixels
            // by getDimension.
            return ImageUtil.getRoundedCornerBitmap(fullImg, context.getResources().getDimension(R.dimen.dialog8_background_radius));
        }

        return fullImg;
    }

    @SuppressWarnings("deprecation")
    private static void setBackground(Drawable bg, View parent) {
        parent.setBackgroundDrawable(bg);
    }

}

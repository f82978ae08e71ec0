/*
 * Makes a blurred copy of a bitmap and leaves the input unchanged. blur and blurOrNull both call
 * applyBlur with the RenderScript flag off, so through them the pure-Java stack blur always does
 * the work. Any Throwable becomes a null result, logged only in debug builds; this includes
 * running out of memory on the large int buffers. The Java path first runs a horizontal pass that
 * stores each pixel's blurred red, green and blue in three arrays. A vertical pass over those
 * arrays then writes the final colours back and keeps each pixel's original alpha.
 */
package com.zaltatro.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Array;

public class BitmapBlur {
    public static Bitmap blur(Context context, Bitmap bitmap, int blurRadius) {
        try {
            return applyBlur(context, bitmap, blurRadius, false);
        } catch (Throwable t) {
            if (DebugLog.isDebug) {
                DebugLog.logError("tunebox", t);
            }
            return null;
        }
    }

    /**
     * Behaves exactly like blur: it passes the same arguments to applyBlur and returns null on any
     * Throwable, so callers must check the result.
     */
    public static Bitmap blurOrNull(Context context, Bitmap orgBitmap, int blurRadius) {
        try {
            return applyBlur(context, orgBitmap, blurRadius, false);
        } catch (Throwable t) {
            if (DebugLog.isDebug) {
                DebugLog.logError("tunebox", t);
            }
            return null;
        }
    }

    /**
     * The RenderScript branch needs an API level above 16 and the flag set; it blurs into a
     * mutable copy with ScriptIntrinsicBlur. The Java path returns null for a radius below 1 and
     * otherwise returns a mutable copy blurred in place.
     */
    @SuppressLint({"NewApi"})
    public static Bitmap applyBlur(Context context, Bitmap orgBitmap, int blurRadius, boolean blurByRenderScript) {
        if (Build.VERSION.SDK_INT > 16 && blurByRenderScript) {
            Bitmap outBitmap = orgBitmap.copy(orgBitmap.getConfig(), true);
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, orgBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius((float) blurRadius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(outBitmap);
            return outBitmap;
        }
        // The copy is mutable (second argument true) because setPixels writes into it at the end.
        Bitmap bitmap = orgBitmap.copy(orgBitmap.getConfig(), true);
        // A radius of zero or less gives null, not an unblurred copy.
        if (blurRadius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int miFrom0 = w - 1;
        int h = bitmap.getHeight();
        int miFrom0_h = h - 1;
        // div is the window width: radius 2 gives 5 pixels, at offsets -2..2.
        int div = blurRadius + blurRadius + 1;
        int[] pix = new int[(w * h)];
        if (DebugLog.isDebug) {
            DebugLog.logInfo("Blur", w + " " + h + " " + pix.length);
        }
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] r = new int[(w * h)];
        int[] g = new int[(w * h)];
        int[] b = new int[(w * h)];
        int[] vmin = new int[Math.max(w, h)];
        // divsum becomes ((div+1)/2)^2 = (radius+1)^2, the total of the triangular weights r1-|i|
        // over the window. For radius 2 the weights 1,2,3,2,1 add up to 9 = 3*3.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // dv turns a weighted channel sum into its average by table lookup. The largest sum is
        // 255*divsum, so 256*divsum entries cover every index; for radius 2 an all-255 sum of 2295
        // maps to 255.
        int[] dv = new int[(divsum * 256)];
        for (int i = 0; i < divsum * 256; i++) {
            dv[i] = i / divsum;
        }
        // An int[div][3] ring buffer that holds the rgb of every pixel now in the window;
        // stackpointer marks the centre slot.
        int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, new int[]{div, 3});
        // r1 is both the centre weight and the distance ahead of the centre from which the next
        // pixel enters.
        int r1 = blurRadius + 1;
        int yw = 0;
        int yi = 0;
        // Stack blur: horizontal pass over each row into r/g/b
        for (int y = 0; y < h; y++) {
            // rsum is the weighted window sum. The out sums hold the centre and the left half,
            // whose weights drop by one on each slide; the in sums hold the right half, whose
            // weights rise.
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            for (int i2 = -blurRadius; i2 <= blurRadius; i2++) {
                // Negative offsets clamp to column 0, so the row's first pixel repeats to fill the
                // left side of the first window.
                int p = pix[yi + Math.min(miFrom0, Math.max(i2, 0))];
                int[] sir = stack[i2 + blurRadius];
                // The masks pull out the red, green and blue bytes; alpha takes no part in the
                // blur.
                sir[0] = (16711680 & p) >> 16;
                sir[1] = (65280 & p) >> 8;
                sir[2] = p & 255;
                int rbs = r1 - Math.abs(i2);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i2 > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackpointer = blurRadius;
            for (int xi = 0; xi < w; xi++) {
                // Each output is the current window's average, read through dv; the window then
                // slides one pixel right.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Subtracting the out sums lowers every left-half weight by one. The oldest entry
                // then leaves them, and its slot at stackstart is reused for the incoming pixel.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int stackstart = ((stackpointer - blurRadius) + div) % div;
                int[] sir = stack[stackstart];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // vmin depends only on x, so the first row fills it and later rows reuse it; the
                // entering column is clamped to w-1.
                if (y == 0) {
                    vmin[xi] = Math.min(xi + blurRadius + 1, miFrom0);
                }
                int p = pix[vmin[xi] + yw];
                sir[0] = (16711680 & p) >> 16;
                sir[1] = (65280 & p) >> 8;
                sir[2] = p & 255;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                // Adding the in sums raises every right-half weight by one, which includes the new
                // pixel at weight 1.
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                // Advancing the pointer makes the entry just right of the old centre the new
                // centre, so it moves from the in sums to the out sums.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            yw += w;
        }
        // Vertical pass over each column, written back into pix keeping alpha
        for (int x = 0; x < w; x++) {
            // yp starts radius rows above the top; max(0, yp) clamps those reads to row 0.
            int yp = -blurRadius * w;
            int routsum2 = 0;
            int goutsum2 = 0;
            int boutsum2 = 0;
            int rinsum2 = 0;
            int ginsum2 = 0;
            int binsum2 = 0;
            int rsum2 = 0;
            int gsum2 = 0;
            int bsum2 = 0;
            for (int i3 = -blurRadius; i3 <= blurRadius; i3++) {
                int yi4 = Math.max(0, yp) + x;
                int[] sir2 = stack[i3 + blurRadius];
                sir2[0] = r[yi4];
                sir2[1] = g[yi4];
                sir2[2] = b[yi4];
                int rbs = r1 - Math.abs(i3);
                rsum2 += r[yi4] * rbs;
                gsum2 += g[yi4] * rbs;
                bsum2 += b[yi4] * rbs;
                if (i3 > 0) {
                    rinsum2 += sir2[0];
                    ginsum2 += sir2[1];
                    binsum2 += sir2[2];
                } else {
                    routsum2 += sir2[0];
                    goutsum2 += sir2[1];
                    boutsum2 += sir2[2];
                }
                // yp stops advancing once i3 reaches h-1, which bounds how far down the priming
                // reads reach in a short image.
                if (i3 < miFrom0_h) {
                    yp += w;
                }
            }
            int stackpointer = blurRadius;
            yi = x;
            for (int y = 0; y < h; y++) {
                // Keeps the pixel's original alpha byte and replaces rgb with the vertical
                // averages taken through dv.
                pix[yi] = ((pix[yi] & -16777216) | (dv[rsum2] << 16)) | ((dv[gsum2] << 8) | dv[bsum2]);
                rsum2 -= routsum2;
                gsum2 -= goutsum2;
                bsum2 -= boutsum2;
                int stackpointer2 = ((stackpointer - blurRadius) + div) % div;
                int[] sir3 = stack[stackpointer2];
                routsum2 -= sir3[0];
                goutsum2 -= sir3[1];
                boutsum2 -= sir3[2];
                if (x == 0) {
                    // Here the first column refills vmin with row offsets (row index times w) of
                    // the entering row, clamped to the last row; its length max(w,h) fits both
                    // passes.
                    vmin[y] = Math.min(y + r1, miFrom0_h) * w;
                }
                int yi4 = vmin[y] + x;
                sir3[0] = r[yi4];
                sir3[1] = g[yi4];
                sir3[2] = b[yi4];
                rinsum2 += sir3[0];
                ginsum2 += sir3[1];
                binsum2 += sir3[2];
                rsum2 += rinsum2;
                gsum2 += ginsum2;
                bsum2 += binsum2;
                stackpointer = (stackpointer + 1) % div;
                sir3 = stack[stackpointer];
                routsum2 += sir3[0];
                goutsum2 += sir3[1];
                boutsum2 += sir3[2];
                rinsum2 -= sir3[0];
                ginsum2 -= sir3[1];
                binsum2 -= sir3[2];
                yi += w;
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.logInfo("Blur", w + " " + h + " " + pix.length);
        }
        // The blurred pixels go into the mutable copy, which is returned.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}

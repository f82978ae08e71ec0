package com.zaltatro.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Bitmap helpers of the skin and header code: sampled decoding, colour overlays and colour
 * matrices, crops, blur and size-bounded compression. Scaling, blurring and plain decoding go
 * through ImageUtil.
 */
public class BitmapUtils3 {

    private static final String TAG = "BitmapUtils3";

    // ---------------------------------------------------------------- checks and recycling

    /** Not null, not recycled and of positive size. */
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isAvailable(Bitmap bitmap) {
        return isValid(bitmap);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        recycle(bitmap);
    }

    public static void a(Bitmap bitmap) {
        recycle(bitmap);
    }

    public static void recycleAll(Bitmap[] bitmaps) {
        if (bitmaps != null) {
            for (Bitmap b : bitmaps) {
                recycle(b);
            }
        }
    }

    // ---------------------------------------------------------------- decoding

    /** The power-of-two sample size that keeps the decoded image at least reqW x reqH. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqW, int reqH) {
        int size = 1;
        if (reqW <= 0 || reqH <= 0) {
            return size;
        }
        while (options.outWidth / (size * 2) >= reqW && options.outHeight / (size * 2) >= reqH) {
            size *= 2;
        }
        return size;
    }

    /** The image's size and type, read without decoding it; null when the file is missing. */
    public static BitmapFactory.Options getImageOptions(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 ? options : null;
    }

    public static Bitmap decodeFile(String path) {
        return ImageUtil.decodeFile(path);
    }

    /** Decodes path at 1/inSampleSize of its size. */
    public static Bitmap decodeFile(String path, int inSampleSize) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, inSampleSize);
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "decodeFile: " + e);
            return null;
        }
    }

    public static Bitmap a(String path, int inSampleSize) {
        return decodeFile(path, inSampleSize);
    }

    public static Bitmap decodeFile(String path, int reqW, int reqH) {
        return ImageUtil.decodeFile(path, reqW, reqH);
    }

    public static Bitmap decodeSampledFile(String path, int reqW, int reqH) {
        return ImageUtil.decodeFile(path, reqW, reqH);
    }

    public static Bitmap decodeSampledFile(String path, int size) {
        return ImageUtil.decodeFile(path, size, size);
    }

    public static Bitmap decodeBitmapFile(String path, int reqW, int reqH) {
        return ImageUtil.decodeFile(path, reqW, reqH);
    }

    /** Decoded and scaled so that the longer side is at most maxSide. */
    public static Bitmap decodeScaledBitmap(String path, int maxSide) {
        Bitmap bitmap = ImageUtil.decodeFile(path, maxSide, maxSide);
        if (bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSide) {
            bitmap = ImageUtil.scaleBitmap(bitmap, maxSide);
        }
        return bitmap;
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        try {
            return BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "decodeResource: " + e);
            return null;
        }
    }

    public static Bitmap decodeResource(Resources res, int resId, int reqW, int reqH) {
        return ImageUtil.decodeResource(res, resId, reqW, reqH);
    }

    public static Bitmap getBitmap(Resources res, int resId) {
        return decodeResource(res, resId);
    }

    // ---------------------------------------------------------------- colour

    /** A small bitmap filled with color, for a drawable that stretches it. */
    public static Bitmap createColorBitmap(int color) {
        return ImageUtil.createColorBitmap(color, 4, 4);
    }

    public static Bitmap a(int color) {
        return createColorBitmap(color);
    }

    public static Bitmap createColorBitmap(int color, int w, int h) {
        return ImageUtil.createColorBitmap(color, w, h);
    }

    /** A copy of bitmap with color drawn over it (its alpha sets the strength). */
    public static Bitmap overlayColor(Bitmap bitmap, int color) {
        if (!isValid(bitmap)) {
            return bitmap;
        }
        try {
            Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(out).drawColor(color);
            return out;
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "overlayColor: " + e);
            return bitmap;
        }
    }

    public static Bitmap a(Bitmap bitmap, int color) {
        return overlayColor(bitmap, color);
    }

    public static Bitmap applyColorMask(Bitmap bitmap, int color) {
        return overlayColor(bitmap, color);
    }

    /** A copy with the hue turned by hue degrees, saturation and brightness scaled. */
    public static Bitmap adjustColor(Bitmap bitmap, float hue, float saturation, float brightness) {
        if (!isValid(bitmap)) {
            return bitmap;
        }
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrix m = new ColorMatrix();
        m.setRotate(0, hue);
        matrix.postConcat(m);
        m = new ColorMatrix();
        m.setRotate(1, hue);
        matrix.postConcat(m);
        m = new ColorMatrix();
        m.setRotate(2, hue);
        matrix.postConcat(m);
        m = new ColorMatrix();
        m.setSaturation(saturation);
        matrix.postConcat(m);
        m = new ColorMatrix();
        m.setScale(brightness, brightness, brightness, 1f);
        matrix.postConcat(m);
        try {
            Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
            return out;
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "adjustColor: " + e);
            return bitmap;
        }
    }

    // ---------------------------------------------------------------- crop, blur, compress

    /** The region x, y, w, h of bitmap, clamped to its bounds. */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int w, int h) {
        if (!isValid(bitmap)) {
            return bitmap;
        }
        x = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
        y = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
        w = Math.max(1, Math.min(w, bitmap.getWidth() - x));
        h = Math.max(1, Math.min(h, bitmap.getHeight() - y));
        try {
            return Bitmap.createBitmap(bitmap, x, y, w, h);
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "cropBitmap: " + e);
            return bitmap;
        }
    }

    public static Bitmap crop(Bitmap bitmap, int x, int y, int w, int h) {
        return cropBitmap(bitmap, x, y, w, h);
    }

    public static Bitmap clip(Bitmap bitmap, int x, int y, int w, int h) {
        return cropBitmap(bitmap, x, y, w, h);
    }

    /** Shrunk by scaleDown on each side, then blurred at radius (a copy). */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius, int scaleDown) {
        if (!isValid(bitmap)) {
            return bitmap;
        }
        Bitmap small = ImageUtil.scaleDown(bitmap, scaleDown);
        return ImageUtil.fastBlur(small, radius, small != bitmap);
    }

    /** Shrunk step by step until its JPEG (quality 70) is at most maxKb kilobytes. */
    public static Bitmap compressToSize(Bitmap bitmap, double maxKb) {
        if (!isValid(bitmap) || maxKb <= 0) {
            return bitmap;
        }
        Bitmap current = bitmap;
        for (int i = 0; i < 10; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, 70, out);
            double kb = out.size() / 1024.0;
            if (kb <= maxKb || current.getWidth() < 16 || current.getHeight() < 16) {
                break;
            }
            double ratio = Math.max(0.5, Math.min(0.9, Math.sqrt(maxKb / kb)));
            current = ImageUtil.scaleBitmap(current, Math.max(1, (int) (current.getWidth() * ratio)),
                    Math.max(1, (int) (current.getHeight() * ratio)));
        }
        return current;
    }

    public static Bitmap compressToSize(Bitmap bitmap, int maxKb) {
        return compressToSize(bitmap, (double) maxKb);
    }
}

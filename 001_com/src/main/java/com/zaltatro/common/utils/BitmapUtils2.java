package com.zaltatro.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the image loaders and crop screens: validity checks, decoding from files,
 * resources, streams and the crop screens' inline data, and size bounding of loaded images.
 */
public class BitmapUtils2 {

    private static final String TAG = "BitmapUtils2";

    /** Loaded images are kept at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 1080;

    public static boolean isValid(Bitmap bitmap) {
        return BitmapUtils3.isValid(bitmap);
    }

    /** Null, recycled or empty. */
    public static boolean isInvalid(Bitmap bitmap) {
        return !isValid(bitmap);
    }

    public static boolean isBroken(Bitmap bitmap) {
        return !isValid(bitmap);
    }

    public static boolean isEmptyBitmap(Bitmap bitmap) {
        return !isValid(bitmap);
    }

    public static Bitmap decodeFile(String path) {
        return ImageUtil.decodeFile(path);
    }

    public static Bitmap decodeFile(String path, int reqW, int reqH) {
        return ImageUtil.decodeFile(path, reqW, reqH);
    }

    public static Bitmap loadBitmap(String path, int reqW, int reqH) {
        return ImageUtil.decodeFile(path, reqW, reqH);
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        return BitmapUtils3.decodeResource(res, resId);
    }

    /**
     * The crop screens' "data" extra: a path of an image file, else the image's bytes in
     * Base64. Null when neither decodes.
     */
    public static Bitmap decodeBitmap(String data) {
        if (data == null || data.length() == 0) {
            return null;
        }
        if (new File(data).exists()) {
            return ImageUtil.decodeFile(data);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException | OutOfMemoryError e) {
            DebugLog.e(TAG, "decodeBitmap: " + e);
            return null;
        }
    }

    public static Bitmap decode(String data) {
        return decodeBitmap(data);
    }

    public static Bitmap toBitmap(String data) {
        return decodeBitmap(data);
    }

    public static Bitmap decodeStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "decodeStream: " + e);
            return null;
        }
    }

    /**
     * Decodes the stream sampled down to about reqW x reqH, reading its bounds first (the
     * stream must support mark/reset, or is buffered to). With exact, the result is scaled
     * to reqW x reqH.
     */
    public static Bitmap decodeScaledStream(InputStream in, int reqW, int reqH, boolean exact) {
        if (in == null) {
            return null;
        }
        try {
            if (!in.markSupported()) {
                in = new BufferedInputStream(in);
            }
            in.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.reset();
            options.inSampleSize = BitmapUtils3.calculateInSampleSize(options, reqW, reqH);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return exact ? ImageUtil.scaleBitmap(bitmap, reqW, reqH) : bitmap;
        } catch (IOException | OutOfMemoryError e) {
            DebugLog.e(TAG, "decodeScaledStream: " + e);
            return null;
        }
    }

    /** A loaded image bounded to MAX_SIDE on its longer side; invalid bitmaps give null. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        if (!isValid(bitmap)) {
            return null;
        }
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_SIDE) {
            return ImageUtil.scaleBitmap(bitmap, MAX_SIDE);
        }
        return bitmap;
    }

    public static Bitmap adjustBitmap(Bitmap bitmap) {
        return prepareBitmap(bitmap);
    }

    /** Scaled so that its shorter side is size, keeping the aspect ratio. */
    public static Bitmap cutBitmap(Bitmap bitmap, int size) {
        if (!isValid(bitmap) || size <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = (float) size / Math.min(w, h);
        return ImageUtil.scaleBitmap(bitmap, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)));
    }
}

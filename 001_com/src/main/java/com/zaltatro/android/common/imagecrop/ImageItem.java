package com.zaltatro.android.common.imagecrop;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * One picture of the media store: its file path and its bitmap, decoded at a reduced size.
 */
public class ImageItem {
    private final ContentResolver resolver;
    private final Uri uri;
    private final String path;

    ImageItem(ContentResolver resolver, Uri uri, String path) {
        this.resolver = resolver;
        this.uri = uri;
        this.path = path;
    }

    /** The picture's file path; null when the media store keeps none. */
    public String getPath() {
        return path;
    }

    /**
     * Decodes the picture, subsampled so that its shorter side stays at least minSideLength and it
     * has at most maxNumOfPixels pixels, turned upright by its EXIF orientation when rotate is set.
     * useNative was the hint to decode into native memory, which Android now decides itself. Null
     * when the picture cannot be read.
     */
    public Bitmap getScaledBitmap(int minSideLength, int maxNumOfPixels, boolean rotate, boolean useNative) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
                    minSideLength, maxNumOfPixels);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            if (bitmap == null || !rotate || path == null) {
                return bitmap;
            }
            int degrees = orientationDegrees(new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws Exception {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * The subsample factor: at least what brings the pixel count to maxNumOfPixels, at most what
     * keeps the shorter side at minSideLength (a limit of 0 or less is not applied); up to 8 a
     * power of two, above that a multiple of 8.
     */
    private static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        int lower = maxNumOfPixels <= 0 ? 1
                : (int) Math.ceil(Math.sqrt((double) width * height / maxNumOfPixels));
        int upper = minSideLength <= 0 ? Integer.MAX_VALUE
                : Math.min(width / minSideLength, height / minSideLength);
        int initial;
        if (upper < lower || minSideLength <= 0) {
            initial = Math.max(lower, 1);
        } else {
            initial = Math.max(upper, 1);
        }
        if (initial <= 8) {
            int sample = 1;
            while (sample < initial) {
                sample <<= 1;
            }
            return sample;
        }
        return (initial + 7) / 8 * 8;
    }

    private static int orientationDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}

/*
 * Works out how far to downsample or scale an image to fit a target view without exceeding the GL
 * max texture size, which is read once when the class loads. computeSampleSize picks an integer
 * decode factor, either a power of two or a plain ratio, and then adjustSampleSize raises it until
 * both sides fit the texture limit. computeScale gives the float scale for the decoded image, and
 * getResizedUrl appends a size suffix to image URLs.
 */
package com.zaltatro.android.app.uiloader.utils;

import android.opengl.GLES10;
import android.text.TextUtils;

import com.zaltatro.android.app.uiloader.core.assist.ImageSize;
import com.zaltatro.android.app.uiloader.core.assist.ScaleType;
import com.zaltatro.android.app.uiloader.core.view.ViewSize;

/**
 * 计算图片解码时的采样率与缩放比例
 */
public final class ImageSizeUtils {

    // 设备支持的最大纹理尺寸，至少为2048
    private static ImageSize maxTextureSize;

    static {
        // If the GL call writes nothing, the element stays 0 and the 2048 floor below applies.
        int[] maxTextureSizeArray = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizeArray,
                0);
        int maxBitmapSize = Math.max(maxTextureSizeArray[0], 2048);
        maxTextureSize = new ImageSize(maxBitmapSize, maxBitmapSize);
    }

    public static ImageSize computeImageSize(ViewSize viewSize,
            ImageSize targetSize) {
        // Each side falls back to the target size on its own when the view reports a non-positive
        // value.
        int width = viewSize.getWidth();
        if (width <= 0) {
            width = targetSize.getWidth();
        }

        int height = viewSize.getHeight();
        if (height <= 0) {
            height = targetSize.getHeight();
        }

        return new ImageSize(width, height);
    }

    public static int computeSampleSize(ImageSize targetSize,
            ImageSize viewSize, ScaleType scaleType, boolean powerOf2Scale) {

        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();
        final int viewWidth = viewSize.getWidth();
        final int viewHeight = viewSize.getHeight();

        int sampleSize = 1;

        switch (scaleType) {
        case FIT_INSIDE:
            if (powerOf2Scale) {
                // Example for FIT_INSIDE, target 2000x1000 into view 300x300: halves are 1000x500,
                // and 1000>300 gives 2, then 500>300 gives 4, then 250 and 125 both fit, so the
                // result is 4 and the image decodes to 500x250.
                final int halfWidth = targetWidth / 2;
                final int halfHeight = targetHeight / 2;
                while ((halfWidth / sampleSize) > viewWidth
                        || (halfHeight / sampleSize) > viewHeight) {
                    sampleSize *= 2;
                }
            } else {
                // Integer division means the view sides must be non-zero; for 2000x1000 into
                // 300x300 this is max(6,3)=6.
                sampleSize = Math.max(targetWidth / viewWidth,
                        targetHeight / viewHeight);
            }
            break;
        case CROP:
            if (powerOf2Scale) {
                final int halfWidth = targetWidth / 2;
                final int halfHeight = targetHeight / 2;
                // With && the loop stops once either side would fit. The same 2000x1000 into
                // 300x300 stops at 2 (250 is not above 300), so the decoded 1000x500 still covers
                // the view.
                while ((halfWidth / sampleSize) > viewWidth
                        && (halfHeight / sampleSize) > viewHeight) {
                    sampleSize *= 2;
                }
            } else {
                // For the same sizes this is min(6,3)=3, which keeps both sides at least as large
                // as the view.
                sampleSize = Math.min(/* floor */targetWidth / viewWidth, /* floor */
                        targetHeight / viewHeight);
            }
            break;
        default:
            break;
        }
        // A ratio below 1, as when the image is smaller than the view, becomes 1, meaning no
        // subsampling.
        sampleSize = (sampleSize < 1) ? 1 : sampleSize;

        sampleSize = adjustSampleSize(targetWidth, targetHeight, sampleSize,
                powerOf2Scale);
        return sampleSize;
    }

    private static int adjustSampleSize(int targetWidth, int targetHeight,
            int sampleSize, boolean powerOf2Scale) {
        int maxWidth = maxTextureSize.getWidth();
        int maxHeight = maxTextureSize.getHeight();
        // Example with a 2048 limit and a 5000x3000 image starting at 1: power-of-two steps go 1,
        // 2, 4 (2500 is still over 2048), while linear steps go 1, 2, 3 (5000/3=1666 fits).
        while ((targetWidth / sampleSize) > maxWidth
                || (targetHeight / sampleSize) > maxHeight) {
            if (powerOf2Scale) {
                sampleSize *= 2;
            } else {
                sampleSize += 1;
            }
        }
        return sampleSize;
    }

    /**
     * the decoded result must not be bigger than the max texture size on width or height
     */
    public static int computeMaxSampleSize(ImageSize originalSize) {
        int targetWidth = originalSize.getWidth();
        int targetHeight = originalSize.getHeight();
        int maxWidth = maxTextureSize.getWidth();
        int maxHeight = maxTextureSize.getHeight();
        // Rounding up here gives ceil(5000/2048)=3 directly, without looping.
        int widthScale = (int) Math.ceil((float) targetWidth / maxWidth);
        int heightScale = (int) Math.ceil((float) targetHeight / maxHeight);
        return Math.max(widthScale, heightScale);
    }

    public static float computeScale(ImageSize originalSize, ImageSize viewSize,
            ScaleType scaleType, boolean powerOf2Scale) {

        final int originalWidth = originalSize.getWidth();
        final int originalHeight = originalSize.getHeight();

        final int viewWidth = viewSize.getWidth();
        final int viewHeight = viewSize.getHeight();

        // Each ratio is the number of original pixels per view pixel on that axis.
        float widthScale = originalWidth / (float) viewWidth;
        float heightScale = originalHeight / (float) viewHeight;

        int destWidth;
        int destHeight;
        // FIT_INSIDE pins the axis with the larger ratio to the view and CROP pins the smaller
        // one. For 2000x1000 into 300x300 with FIT_INSIDE, the ratios are 6.67 and 3.33, giving a
        // destination of 300x150.
        if ((scaleType == ScaleType.FIT_INSIDE) && (widthScale >= heightScale)
                || (scaleType == ScaleType.CROP) && (widthScale < heightScale)) {
            destWidth = viewWidth;
            destHeight = (int) (originalHeight / widthScale);
        } else {
            destWidth = (int) (originalWidth / heightScale);
            destHeight = viewHeight;
        }
        float scale = 1;

        // Without power-of-two scaling, only a shrink on both sides counts. With it, any change on
        // both sides counts, so upscaling is allowed too; the example above gives 300/2000=0.15.
        if ((!powerOf2Scale) && (destWidth < originalWidth)
                && (destHeight < originalHeight)
                || (powerOf2Scale) && (destWidth != originalWidth)
                && (destHeight != originalHeight)) {
            scale = destWidth / (float) originalWidth;
        }
        return scale;
    }

    /**
     * When width or height exceeds 400, appends a size suffix to the url so
     * that the longer side of the requested image is 400.
     */
    public static String getResizedUrl(String urlOrignal, int width, int height) {
        // A null or empty input returns an empty string.
        String url = "";
        if (TextUtils.isEmpty(urlOrignal)) {
            url = "";
        } else {
            if (width <= 400 && height <= 400) {
                url = urlOrignal;
            } else {
                // The suffix runs from the last dot of the last path segment to the end (empty if
                // that segment has none) and is repeated after the size:
                // a.jpg at 800x600 becomes a.jpg_400x300.jpg.
                int dotIndex = urlOrignal.lastIndexOf(".");
                String suffix = dotIndex > urlOrignal.lastIndexOf("/")
                        ? urlOrignal.substring(dotIndex, urlOrignal.length()) : "";
                // Example: 600x800 is taller than wide, so 400/800*600=300 and the suffix is
                // _300x400.
                if (height > width) {
                    url = urlOrignal + "_"
                            + (int) ((400f / height) * width) + "x400"
                            + suffix;
                } else if (height < width) {
                    url = urlOrignal + "_400x"
                            + (int) ((400f / width) * height) + suffix;
                } else {
                    url = urlOrignal + "_400x400" + suffix;
                }
            }
        }
        return url;
    }

}

/*
 * Builds dark background drawables tinted by a bitmap's color, plus bitmap helpers for blurring,
 * fading and format conversion. The two gradient builders take a hue from the image, either from
 * ImageUtil's dominant color or from a Palette swatch. They then fix saturation and brightness, so
 * the result stays dark whatever the source looks like. The rounded variant paints a four-stop
 * diagonal gradient into a square bitmap and wraps it with 8 dp corners. The other methods each
 * work on one bitmap on their own and share no state.
 */
package com.zaltatro.hw.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.palette.graphics.Palette;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;

public class GradientBgUtil {

    public static Drawable createDominantGradient(Bitmap bitmap) {
        int color = ImageUtil.getDominantColor(bitmap);

        // Unpacks the packed ARGB int into 0–255 channels and drops the alpha byte.
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;

        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);

        float h = hsv[0];
        float s = hsv[1];

        // Saturation is clamped to 0.05–0.2 so the tint stays faint: a vivid source with
        // saturation 0.6 becomes 0.2, and a gray one with 0.01 becomes 0.05.
        if (s > 0.2) {
            s = 0.2f;
        }

        if (s < 0.05) {
            s = 0.05f;
        }

        // Brightness is fixed whatever the source, so only the hue carries over; the gradient runs
        // from value 0.2 at top-left to 0.1 at bottom-right.
        int topColor = Color.HSVToColor(new float[]{h, s, 0.2f});
        int bottomColor = Color.HSVToColor(new float[]{h, s, 0.1f});
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{topColor, bottomColor});
    }

    public static Drawable createRoundedGradient(Bitmap src) {
        float hue = extractHue(src);

        // Each corner step lowers both saturation and brightness, so the four stops darken along
        // the diagonal from 0.4/0.2 down to 0.2/0.1.
        int topLeft = Color.HSVToColor(new float[]{hue, 0.4f, 0.2f});
        int topRight = Color.HSVToColor(new float[]{hue, 0.33f, 0.17f});
        int bottomRight = Color.HSVToColor(new float[]{hue, 0.26f, 0.135f});
        int bottomLeft = Color.HSVToColor(new float[]{hue, 0.2f, 0.1f});
        int[] colors = new int[]{topLeft, topRight, bottomRight, bottomLeft};

        Bitmap gradientBitmap = createGradientBitmap(colors);
        if (gradientBitmap != null) {
            // Drawn stretched over its bounds, the same as a FIT_XY image.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                    KGCommonApplication.getContext().getResources(), gradientBitmap);
            drawable.setCornerRadius(DisplayUtils.dip2px(8f));
            drawable.setDither(true);
            return drawable;
        }

        // Uses the same four colors, but spread evenly rather than at GRADIENT_OFFSETS, with the
        // same corner radius and dithering.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gradient.setCornerRadius(DisplayUtils.dip2px(8f));
        gradient.setDither(true);
        return gradient;
    }

    /**
     * Returns the hue of the bitmap's dominant swatch, falling back to the
     * dark muted and muted swatches and finally to ImageUtil's dominant color.
     * Returns 0 for a null or recycled bitmap.
     */
    private static float extractHue(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0f;
        }

        // Quantization is limited to 16 colors, and the swatches read below come from that reduced
        // set.
        Palette palette = Palette.from(bitmap)
                                 .maximumColorCount(16)
                                 .generate();

        Palette.Swatch swatch = palette.getDominantSwatch();
        if (swatch == null) {
            swatch = palette.getDarkMutedSwatch();
        }
        if (swatch == null) {
            swatch = palette.getMutedSwatch();
        }

        int baseColor = swatch != null
                ? swatch.getRgb()
                : ImageUtil.getDominantColor(bitmap);

        float[] hsv = new float[3];
        // colorToHSV gives the hue in degrees, from 0 to 360, and the callers pass it back to
        // HSVToColor unchanged.
        Color.colorToHSV(baseColor, hsv);
        return hsv[0];
    }

    /**
     * Positions of the four colors along the diagonal; their count must match the length of the
     * colors array given to createGradientBitmap.
     */
    private static final float[] GRADIENT_OFFSETS =
                                         new float[]{0f, 0.38f, 0.72f, 1f};

    private static Bitmap createGradientBitmap(int[] colors) {
        // The side is 240 dp converted to pixels but never below 256; the square is later
        // stretched to fit the drawable's bounds.
        int size = Math.max(DisplayUtils.dip2px(240f), 256);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setFilterBitmap(true);
        // The shader runs corner to corner from (0,0) to (size,size); CLAMP holds the end colors,
        // though the rectangle drawn stays inside that range.
        paint.setShader(new LinearGradient(0, 0, size, size, colors, GRADIENT_OFFSETS, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, size, size, paint);
        return bitmap;
    }

    /**
     * Shrinks the bitmap so its longer edge is about {@code blurStrength}
     * pixels, then blurs the shrunk copy with radius 5.
     */
    public static Bitmap blurScaled(Bitmap bitmap, int blurStrength) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // Scale is the whole-number ratio of the longer edge to blurStrength, and both sides
        // shrink by it: 1080×720 with blurStrength 54 gives scale 20 and a 54×36 copy.
        int longEdge = originalWidth < originalHeight ? originalHeight : originalWidth;
        int scale = longEdge / blurStrength;

        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                                                  bitmap.getWidth() / scale,
                                                  bitmap.getHeight() / scale,
                                                  true);

        Bitmap blurredBitmap = BitmapBlur.blur(KGCommonApplication.getContext(),
                                               scaled,
                                               5);
        // createScaledBitmap can return the input itself when the size does not change, so a
        // bitmap is recycled here only when a new copy was made and the caller's bitmap is left
        // alone.
        if (scaled != bitmap) {
            scaled.recycle();
        }

        return blurredBitmap;
    }

    /**
     * Rewrites the alpha channel of every pixel in place, so the bitmap must be mutable; the color
     * channels are kept.
     */
    public static void applyFadeAlpha(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Get current pixels
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Apply a vertical fade: alpha goes from 255 on the top row
        // down to 0 on the bottom row, computed once per row
        int maxHeight = height-1;
        int alpha = 0;
        for (int i=0; i<pixels.length; i++) {
            if(i % width == 0) {
                // Integer math per row: with height 5, maxHeight is 4 and row 2 gets 255*2/4 =
                // 127, while the last row gets 0.
                alpha = 255 * (maxHeight - (i / width)) / maxHeight;
            }
            // Replaces any existing alpha rather than scaling it, so pixels that were transparent
            // come out opaque on the upper rows.
            pixels[i] = (pixels[i] & 0xFFFFFF) | (alpha << 24);
        }

        // Set pixels back
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static Bitmap toArgb8888(Bitmap bitmap) {
        // Only RGB_565 bitmaps are converted; anything else yields null
        if(bitmap == null) return null;
        if(bitmap.getConfig() != Bitmap.Config.RGB_565) return null;

        // Create a new ARGB 8888 bitmap
        Bitmap execIcon =
                Bitmap.createBitmap(bitmap.getWidth(), // Width
                        bitmap.getHeight(), // Height
                        Bitmap.Config.ARGB_8888
                );

        // Draw the source onto execIcon and return it
        Canvas canvas = new Canvas(execIcon);
        // Drawing with a null paint copies the pixels as they are; the source is not recycled
        // here, so the caller keeps both bitmaps.
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap = execIcon;

        return bitmap;
    }
}

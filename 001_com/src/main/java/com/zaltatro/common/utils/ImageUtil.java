package com.zaltatro.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.config.SkinPalette;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap decoding, scaling, cropping, rounding, blurring and saving with android.graphics, and
 * the colour helpers that pick a theme colour from a cover. Decoding and saving return null or
 * false on failure (including OutOfMemoryError) instead of throwing.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    // ---------------------------------------------------------------- decoding

    /** The largest power-of-two sample size that keeps the image at least reqW x reqH. */
    private static int sampleSize(int w, int h, int reqW, int reqH) {
        int size = 1;
        if (reqW <= 0 || reqH <= 0) {
            return size;
        }
        while (w / (size * 2) >= reqW && h / (size * 2) >= reqH) {
            size *= 2;
        }
        return size;
    }

    public static Bitmap decodeFile(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "decodeFile: " + e);
            return null;
        }
    }

    /** Decodes path sampled down to about reqW x reqH, without loading the full image first. */
    public static Bitmap decodeFile(String path, int reqW, int reqH) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqW, reqH);
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "decodeFile: " + e);
            return null;
        }
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path, int reqW, int reqH) {
        return decodeFile(path, reqW, reqH);
    }

    /** Decodes path sampled to about reqW wide. */
    public static Bitmap decodeBitmap(String path, int reqW) {
        return decodeFile(path, reqW, 1);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /** Decodes path sampled near reqW x reqH, then scaled to exactly that size. */
    public static Bitmap decodeScaled(String path, int reqW, int reqH) {
        return scaleBitmap(decodeFile(path, reqW, reqH), reqW, reqH);
    }

    public static Bitmap decodeResource(Resources res, int resId, int reqW, int reqH) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, opts);
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqW, reqH);
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, opts);
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "decodeResource: " + e);
            return null;
        }
    }

    public static Bitmap decodeScaled(Resources res, int resId, int reqW, int reqH) {
        return scaleBitmap(decodeResource(res, resId, reqW, reqH), reqW, reqH);
    }

    public static Bitmap getScaledBitmap(Resources res, int resId, int reqW, int reqH) {
        return decodeScaled(res, resId, reqW, reqH);
    }

    /** An image from the app's assets, null when it is missing. */
    public static Bitmap loadFromAssets(String name) {
        InputStream in = null;
        try {
            in = KGCommonApplication.getContext().getAssets().open(name);
            return BitmapFactory.decodeStream(in);
        } catch (Exception | OutOfMemoryError e) {
            DebugLog.e(TAG, "loadFromAssets: " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Fetches an http(s) image; a local path is decoded from disk. The tag is not used. */
    public static Bitmap loadFromUrl(String url, Object tag) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http")) {
            return decodeFile(url);
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception | OutOfMemoryError e) {
            DebugLog.e(TAG, "loadFromUrl: " + e);
            return null;
        } finally {
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static Bitmap getBitmap(String url, Context context) {
        return loadFromUrl(url, null);
    }

    // ---------------------------------------------------------------- saving

    /** Writes bitmap to path (parent folders made), quality 100. True when written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, path, format, 100);
    }

    private static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            DebugLog.e(TAG, "saveBitmap: " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Saves at quality 80. */
    public static boolean saveBitmapCompressed(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, path, format, 80);
    }

    public static boolean saveBitmapIfSuccess(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, path, format);
    }

    public static boolean saveBitmapQuietly(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, path, format);
    }

    public static boolean compressToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, path, format, 80);
    }

    /** Decodes src, writes it to dest at quality 80 and returns the decoded bitmap (null if unreadable). */
    public static Bitmap compressToFile(String src, String dest, Bitmap.CompressFormat format) {
        Bitmap bitmap = decodeFile(src);
        if (bitmap != null) {
            saveBitmap(bitmap, dest, format, 80);
        }
        return bitmap;
    }

    public static Bitmap compressImage(String src, String dest, Bitmap.CompressFormat format) {
        return compressToFile(src, dest, format);
    }

    public static boolean writeBitmap(File file, Bitmap bitmap) {
        return file != null && saveBitmap(bitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG);
    }

    /** Copies the stream into file (the stream is left open). True when all was written. */
    public static boolean saveStream(File file, InputStream in) {
        if (file == null || in == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            DebugLog.e(TAG, "saveStream: " + e);
            file.delete();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean saveToFile(File file, InputStream in) {
        return saveStream(file, in);
    }

    public static boolean saveStreamToFile(File file, InputStream in) {
        return saveStream(file, in);
    }

    public static boolean writeStreamToFile(File file, InputStream in) {
        return saveStream(file, in);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- scaling and cropping

    /** bitmap scaled to w x h; the input itself when it already has that size. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null || bitmap.isRecycled() || w <= 0 || h <= 0) {
            return bitmap;
        }
        if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
            return bitmap;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "scaleBitmap: " + e);
            return bitmap;
        }
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        return scaleBitmap(bitmap, w, h);
    }

    public static Bitmap scale(Bitmap bitmap, int w, int h) {
        return scaleBitmap(bitmap, w, h);
    }

    /** Scaled so the longer side is maxSide, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        if (bitmap == null || maxSide <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = (float) maxSide / Math.max(w, h);
        return scaleBitmap(bitmap, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)));
    }

    /** Each side divided by factor. */
    public static Bitmap scaleDown(Bitmap bitmap, int factor) {
        if (bitmap == null || factor <= 1) {
            return bitmap;
        }
        return scaleBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor), Math.max(1, bitmap.getHeight() / factor));
    }

    /**
     * The bottom part of bitmap whose height is heightRatio of the whole, full width, scaled by
     * scaleX and scaleY. Null for a missing bitmap or a ratio outside (0, 1].
     */
    public static Bitmap cropAndScale(Bitmap bitmap, float heightRatio, float scaleX, float scaleY) {
        if (bitmap == null || bitmap.isRecycled() || heightRatio <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = Math.max(1, Math.min(bitmap.getHeight(), Math.round(bitmap.getHeight() * heightRatio)));
        int outW = Math.max(1, Math.round(w * scaleX));
        int outH = Math.max(1, Math.round(h * scaleY));
        try {
            Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            android.graphics.Rect src = new android.graphics.Rect(0, bitmap.getHeight() - h, w, bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, new android.graphics.Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "cropAndScale: " + e);
            return null;
        }
    }

    public static Bitmap clipByRatio(Bitmap bitmap, float heightRatio, float scaleX, float scaleY) {
        return cropAndScale(bitmap, heightRatio, scaleX, scaleY);
    }

    public static Bitmap cropBitmap(Bitmap bitmap, float heightRatio, float scaleX, float scaleY) {
        return cropAndScale(bitmap, heightRatio, scaleX, scaleY);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float heightRatio, float scaleX, float scaleY) {
        return cropAndScale(bitmap, heightRatio, scaleX, scaleY);
    }

    public static Bitmap createBlurBackground(Bitmap bitmap, float heightRatio, float scaleX, float scaleY) {
        return cropAndScale(bitmap, heightRatio, scaleX, scaleY);
    }

    /** The centred part of bitmap with the aspect of w x h, scaled to w x h. */
    public static Bitmap cropBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null || bitmap.isRecycled() || w <= 0 || h <= 0) {
            return bitmap;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        float scale = Math.max((float) w / bw, (float) h / bh);
        int cw = Math.min(bw, Math.round(w / scale));
        int ch = Math.min(bh, Math.round(h / scale));
        try {
            Bitmap crop = Bitmap.createBitmap(bitmap, (bw - cw) / 2, (bh - ch) / 2, cw, ch);
            return scaleBitmap(crop, w, h);
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "cropBitmap: " + e);
            return bitmap;
        }
    }

    /** A centred square of size x size. */
    public static Bitmap cropBitmap(Bitmap bitmap, int size) {
        return cropBitmap(bitmap, size, size);
    }

    public static Bitmap toDrawableBitmap(Bitmap bitmap, int size) {
        return cropBitmap(bitmap, size, size);
    }

    /** A square playlist icon: the centred square of the image, at most 480 px on a side. */
    public static Bitmap formatIcon(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(480, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        return cropBitmap(bitmap, side, side);
    }

    /** The drawable drawn onto a bitmap of its intrinsic size (1 x 1 when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return toBitmapDrawable(bitmap);
    }

    public static BitmapDrawable toBitmapDrawable(Bitmap bitmap) {
        return bitmap == null ? null
                : new BitmapDrawable(KGCommonApplication.getContext().getResources(), bitmap);
    }

    public static Bitmap createColorBitmap(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** bitmap scaled into w x h, inset by border px on each side of a frame in borderColor. */
    public static Bitmap createBorderedBitmap(Bitmap bitmap, int w, int h, int border, int borderColor) {
        Bitmap out = createColorBitmap(borderColor, w, h);
        if (bitmap != null && !bitmap.isRecycled() && w > 2 * border && h > 2 * border) {
            new Canvas(out).drawBitmap(bitmap, null,
                    new android.graphics.Rect(border, border, w - border, h - border), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }

    // ---------------------------------------------------------------- rounding

    /** A copy with corners of the given radius; radius 0 or less gives a circle of the short side. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        try {
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            Canvas canvas = new Canvas(out);
            if (radius <= 0) {
                canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
            } else {
                canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
            }
            return out;
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "round: " + e);
            return bitmap;
        }
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, float radius) {
        return getRoundedCornerBitmap(bitmap, radius);
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        return getRoundedCornerBitmap(bitmap, radius);
    }

    public static Bitmap roundCorner(Bitmap bitmap, int radius) {
        return getRoundedCornerBitmap(bitmap, radius);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        return getRoundedCornerBitmap(bitmap, 0);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        return getRoundedCornerBitmap(bitmap, radius);
    }

    // ---------------------------------------------------------------- blur

    /**
     * A box blur of the given radius, run three times horizontally and vertically (close to a
     * Gaussian). With reuse the input's pixels are replaced when it is mutable; else a copy.
     */
    public static Bitmap fastBlur(Bitmap bitmap, int radius, boolean reuse) {
        if (bitmap == null || bitmap.isRecycled() || radius < 1) {
            return bitmap;
        }
        Bitmap out;
        try {
            out = reuse && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
        if (out == null) {
            return bitmap;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius);
            boxBlur(tmp, pix, h, w, radius);
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blurs the rows of in (w x h) into out, transposed, so two calls blur both directions. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(w - 1, Math.max(0, i))];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int p1 = in[row + Math.min(w - 1, x + r + 1)];
                int p0 = in[row + Math.max(0, x - r)];
                a += (p1 >>> 24) - (p0 >>> 24);
                red += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
                g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
                b += (p1 & 0xff) - (p0 & 0xff);
            }
        }
    }

    public static Bitmap fastBlur(Bitmap bitmap, int radius) {
        return fastBlur(bitmap, radius, false);
    }

    public static Bitmap blur(Bitmap bitmap, int radius, boolean reuse) {
        return fastBlur(bitmap, radius, reuse);
    }

    // ---------------------------------------------------------------- views

    public static void setRotation(View view, float degrees) {
        if (view != null) {
            view.setRotation(degrees);
        }
    }

    public static void rotateView(View view, float degrees) {
        setRotation(view, degrees);
    }

    public static void rotate(ImageView view, float degrees) {
        setRotation(view, degrees);
    }

    // ---------------------------------------------------------------- colours

    /** The average colour of the bitmap, read from a 24 x 24 copy; 0 for a missing bitmap. */
    public static int getDominantColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 24, 24, true);
        int[] pix = new int[24 * 24];
        small.getPixels(pix, 0, 24, 0, 0, 24, 24);
        if (small != bitmap) {
            small.recycle();
        }
        long r = 0, g = 0, b = 0;
        for (int p : pix) {
            r += Color.red(p);
            g += Color.green(p);
            b += Color.blue(p);
        }
        return Color.rgb((int) (r / pix.length), (int) (g / pix.length), (int) (b / pix.length));
    }

    /** The dominant colour, adjusted as adjustColor does for the mode. */
    public static int getDominantColor(Bitmap bitmap, int mode) {
        if (bitmap == null) {
            return 0;
        }
        return adjustColor(getDominantColor(bitmap), mode);
    }

    /**
     * Mode 2 gives the nearest skin palette colour; any other mode keeps the hue and brings
     * saturation to at least 0.3 and brightness into 0.35..0.75, so white text stays readable.
     */
    public static int adjustColor(int color, int mode) {
        if (mode == 2) {
            return quantizeColor(color, mode);
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.max(hsv[1], 0.3f);
        hsv[2] = Math.min(0.75f, Math.max(0.35f, hsv[2]));
        return Color.HSVToColor(hsv);
    }

    public static int normalizeColor(int color) {
        return adjustColor(color, 1);
    }

    /** Mode 2: the nearest colour of SkinPalette.ARGB_COLORS; else as adjustColor. */
    public static int quantizeColor(int color, int mode) {
        if (mode != 2) {
            return adjustColor(color, mode);
        }
        int index = nearestPaletteIndex(color);
        return index < 0 ? color : SkinPalette.ARGB_COLORS[index];
    }

    private static int nearestPaletteIndex(int color) {
        int best = -1;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < SkinPalette.ARGB_COLORS.length; i++) {
            int c = SkinPalette.ARGB_COLORS[i];
            long dr = Color.red(c) - Color.red(color);
            long dg = Color.green(c) - Color.green(color);
            long db = Color.blue(c) - Color.blue(color);
            long d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /** The index in SkinPalette.ARGB_COLORS nearest the bitmap's colour; -1 without a bitmap. */
    public static int getColorIndex(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        return nearestPaletteIndex(getDominantColor(bitmap));
    }

    /** The colour with its brightness cut to 70%; 0 stays 0. */
    public static int getDarkerColor(int color) {
        if (color == 0) {
            return 0;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** {colour, darker colour} for the bitmap's dominant colour. */
    public static int[] getColorsFromBitmap(Bitmap bitmap, int mode) {
        return getColorsFromRgb(getDominantColor(bitmap), mode);
    }

    /** {adjusted colour, darker colour}. */
    public static int[] getColorsFromRgb(int rgb, int mode) {
        int color = adjustColor(rgb, mode);
        return new int[]{color, getDarkerColor(color)};
    }

    /** The cover colour of a pair from getColorsFromRgb: its first entry, 0 when none. */
    public static int toCoverColor(int[] colors) {
        return colors == null || colors.length == 0 ? 0 : colors[0];
    }

    /** {Y, U, V} of the colour, Y from 0 (black) to 1 (white). */
    public static float[] colorToYuv(int color) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float y = 0.299f * r + 0.587f * g + 0.114f * b;
        return new float[]{y, 0.492f * (b - y), 0.877f * (r - y)};
    }

    /** A text colour readable on the colour: black on light colours, white on dark ones. */
    public static int getContrastColor(int color) {
        return colorToYuv(color)[0] > 0.5f ? Color.BLACK : Color.WHITE;
    }
}

/*
 * Static bitmap helpers for the player page that scale, layer, fade, merge, blur and sample colour
 * from images; none of them keeps any state between calls. The three compositing methods and
 * mergeBitmaps each allocate a fresh ARGB_8888 bitmap and draw their inputs onto it through a
 * Canvas, wrapping each layer in save/restore so that one layer's translate and scale never leak
 * into the next. blurBitmap and extractColors pass their work on to ImageUtil, BitmapSlicer and
 * ColorAnalyzer.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import androidx.annotation.IntRange;

import com.zaltatro.android.app.player.musicpage.util.BitmapSlicer;
import com.zaltatro.android.app.player.musicpage.util.ColorAnalyzer;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUtil;

/**
 * 播放页对位图的操作
 */
public class BitmapHelper {

    public static Bitmap scaleBitmap(Bitmap bitmap,
                                     @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int width,
                                     @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int height) {
        // The filter flag set to true asks for bilinear filtering, so an upscaled image looks
        // smoothed rather than blocky.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Stacks three layers into a width by height image. The bottom layer is center-cropped into a
     * bottomW by bottomH box that starts topHeight pixels down. The middle layer is stretched to
     * the full width and pinned to the top-left corner. The top layer is stretched to the full
     * width and pinned to the bottom edge.
     */
    public static Bitmap compositeLayers(@IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int width,
                                         @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int height,
                                         @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int topHeight,
                                         Bitmap bottom,
                                         @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int bottomW,
                                         @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int bottomH, Bitmap midLayer, Bitmap topLayer) {
        Bitmap allBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(allBitmap);
        Paint paint = new Paint();

        float bottomScaleW = bottomW * 1f / bottom.getWidth();
        float bottomScaleH = bottomH * 1f / bottom.getHeight();
        // Taking the larger ratio makes the bottom image cover the whole box and crop its
        // overflow. For example, a 200x100 image in a 300x300 box gives ratios 1.5 and 3, so it is
        // scaled by 3 to 600x300 and dx = (300 - 600) / 2 = -150 trims 150 px from each side.
        float bottomScale = Math.max(bottomScaleW, bottomScaleH);
        float bottomDx = (bottomW - bottom.getWidth() * bottomScale) / 2;
        float bottomDy = (bottomH - bottom.getHeight() * bottomScale) / 2;
        // 绘制底层
        canvas.save();
        // The translate comes before the scale, so the offsets are in output pixels; topHeight
        // pushes the cropped box down below a strip at the top.
        canvas.translate(bottomDx, bottomDy + topHeight);
        canvas.scale(bottomScale, bottomScale);
        canvas.drawBitmap(bottom, 0, 0, paint);
        canvas.restore();
        // 绘制中间层
        canvas.save();
        float scale = width * 1f / midLayer.getWidth();
        canvas.scale(scale, scale);
        canvas.drawBitmap(midLayer, 0, 0, paint);
        canvas.restore();
        // 绘制顶层
        canvas.save();
        scale = width * 1f / topLayer.getWidth();
        canvas.scale(scale, scale);
        // After the scale, translate units are the top layer's own pixels, so height / scale -
        // layerHeight lines the layer's bottom up with the output's bottom. For example, width
        // 1080 with a 540x200 layer gives scale 2; with height 1920 that is 960 - 200 = 760 units,
        // or 1520 px, so the layer fills rows 1520 to 1920.
        canvas.translate(0, height / scale - topLayer.getHeight());
        canvas.drawBitmap(topLayer, 0, 0, paint);
        canvas.restore();

        return allBitmap;
    }

    /**
     * Identical to compositeLayers for the bottom and middle layers. The top layer, though, is
     * drawn at its own size at the origin, with no scaling or bottom alignment.
     */
    public static Bitmap compositeLayersSimple(@IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int width,
                                         @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int height,
                                         @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int topHeight,
                                         Bitmap bottom,
                                         @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int bottomW,
                                         @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int bottomH, Bitmap midLayer, Bitmap topLayer) {
        Bitmap allBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(allBitmap);
        Paint paint = new Paint();

        float bottomScaleW = bottomW * 1f / bottom.getWidth();
        float bottomScaleH = bottomH * 1f / bottom.getHeight();
        float bottomScale = Math.max(bottomScaleW, bottomScaleH);
        float bottomDx = (bottomW - bottom.getWidth() * bottomScale) / 2;
        float bottomDy = (bottomH - bottom.getHeight() * bottomScale) / 2;
        // 绘制底层
        canvas.save();
        canvas.translate(bottomDx, bottomDy + topHeight);
        canvas.scale(bottomScale, bottomScale);
        canvas.drawBitmap(bottom, 0, 0, paint);
        canvas.restore();
        // 绘制中间层
        canvas.save();
        float scale = 1f * width / midLayer.getWidth();
        canvas.scale(scale, scale);
        canvas.drawBitmap(midLayer, 0, 0, paint);
        canvas.restore();
        // 绘制顶层
        canvas.save();
        canvas.drawBitmap(topLayer, 0, 0, paint);
        canvas.restore();

        return allBitmap;
    }

    /**
     * 按给定透明度重绘位图
     * @param bottom 底层图片
     * @param dstA 透明度，[0, 255]
     * @return 最终图像
     */
    public static Bitmap applyAlpha(Bitmap bottom, @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int dstA) {
        Bitmap bitmap = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The paint alpha is multiplied into every source pixel's alpha, so dstA 128 draws the
        // image at about half its opacity onto the transparent copy.
        paint.setAlpha(dstA);
        canvas.drawBitmap(bottom, 0, 0, paint);
        return bitmap;
    }

    public static Bitmap mergeBitmaps(Bitmap bottom, Bitmap top) {
        // The output is as large as the larger input in each dimension. Both inputs are anchored
        // at the top-left and the top is drawn over the bottom, so any area neither covers stays
        // transparent.
        Bitmap allBitmap = Bitmap.createBitmap(Math.max(bottom.getWidth(), top.getWidth()), Math.max(bottom.getHeight(), top.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(allBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bottom, 0, 0, paint);
        canvas.drawBitmap(top, 0, 0, paint);
        return allBitmap;
    }

    /**
     * 位图模糊处理
     * @param bitmap 原始位图
     * @return 模糊后的位图
     */
    public static Bitmap blurBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 宽度大于100时先缩小到宽100再模糊，最后还原尺寸
        boolean resized = false;
        // Shrinking first makes the fixed blur radius of 20 act wider on the original and costs
        // less work. For example, 400x300 gives ratio 0.75 and becomes 100x75, is blurred, and is
        // then resized back to 400x300; a radius of 20 at 100 px wide spans the same share of the
        // image as 80 at 400 px.
        if (w > 100) {
            float ratio = h * 1f / w;
            bitmap = ImageUtil.resizeBitmap(bitmap, 100, (int) (100 * ratio));
            resized = true;
        }
        bitmap = ImageUtil.blur(bitmap, 20, true);
        if (resized) {
            bitmap = ImageUtil.resizeBitmap(bitmap, w, h);
        }
        return bitmap;
    }

    /**
     * 识别上下两层颜色
     * @param bitmap 原始图片
     * @return first:位图顶层颜色 second：位图底层颜色
     */
    public static Pair<Integer, Integer> extractColors(Bitmap bitmap) {
        // The sample band is a quarter of the height, so a height of 400 gives bands of 100 rows.
        // Heights under 4 give v = 0. That case is reported through DebugLog, but execution still
        // goes on to the crop calls with 0.
        int v = bitmap.getHeight() / 4;
        if (v <= 0) {
            DebugLog.reportException(new IllegalArgumentException("originalBitmap's height is not valid! h=" + bitmap.getHeight() + " w=" + bitmap.getWidth()));
        }
        Bitmap topBitmap = BitmapSlicer.cropTop(bitmap, v);
        Bitmap bottomBitmap = BitmapSlicer.cropBottom(bitmap, v);

        int topColor = ColorAnalyzer.getAdjustedColor(topBitmap);
        int bottomColor = ColorAnalyzer.getAdjustedColor(bottomBitmap);

        return new Pair<>(topColor, bottomColor);
    }
}

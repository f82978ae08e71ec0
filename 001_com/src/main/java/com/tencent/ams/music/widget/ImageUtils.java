/*
 * Static helpers for bitmaps and drawing. They decode Base64 text into a Bitmap (optionally scaled
 * by zoomImg), crop a bitmap to a centred circle, build a rounded rectangle drawable, convert dp
 * to pixels, and test whether a point lies in a rectangle using cross products. Errors are caught
 * and logged, and the helpers then return null, except getCircleBitmap, which returns its input.
 */
package com.tencent.ams.music.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.util.Log;

/**
 * 工具类
 *
 */
public class ImageUtils {

    /**
     * Returns null when Base64.decode throws on malformed input or when BitmapFactory cannot
     * decode the bytes.
     */
    public static Bitmap base64ToBitmap(String imgBase64) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(imgBase64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.d("ImageUtils", "error:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * On any exception the original bitmap is returned unchanged, so a caller cannot tell whether
     * cropping happened.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xffffffff;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, width, height);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Holds the shorter side, which is halved below as the radius, so the circle touches
            // the shorter edges. A 100x60 bitmap gives a radius of 30 centred at (50, 30).
            int circleRadius = Math.min(width, height);
            canvas.drawCircle(width / 2, height / 2,
                    circleRadius / 2, paint);
            // SRC_IN keeps source pixels only where the white circle was drawn, so the circle must
            // be drawn before the bitmap, and the corners end up transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        } catch (Exception e) {
            Log.d("ImageUtils", "error:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * If decoding yields null, zoomImg also returns null, so the result is null for bad input as
     * well as on exception.
     */
    public static Bitmap base64ToBitmap(String imgBase64, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(imgBase64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            bitmap = zoomImg(bitmap, targetWidth, targetHeight);
        } catch (Exception e) {
            Log.d("ImageUtils", "error:" + e.getMessage());
            return null;
        }
        return bitmap;
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept. For example, 200x100 to
     * 100x100 uses scale factors 0.5 and 1.0 and squashes the image horizontally.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }

        // 得到图片的宽，高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * 创建普通矩形drawable
     */
    public static GradientDrawable createRectangleDrawable(
            int backgroundColor, int strokeColor, int strokeWidth, float cornersRadius) {
        // Any exception is swallowed without logging, and null is returned.
        try {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(backgroundColor);
            gradientDrawable.setStroke(strokeWidth, strokeColor);
            gradientDrawable.setCornerRadius(cornersRadius);

            return gradientDrawable;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * 根据手机的分辨率将dp单位转成px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 7 dp at density
        // 2.75 is 19.25 + 0.5 = 19.75, which becomes 19.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据传入矩形的4个点坐标判断点(x1,y1)是否在矩形内
     */
    public static boolean isPointInArea(float x1, float y1, RectF areaRect) {
        // A null rectangle, or one with zero width or height, contains no point.
        if (areaRect == null || areaRect.width() == 0 || areaRect.height() == 0) {
            return false;
        }
        float[] corners = {
                areaRect.left, areaRect.top,//top left
                areaRect.right, areaRect.top,//top right
                areaRect.right, areaRect.bottom,//bottom right
                areaRect.left, areaRect.bottom//bottom left
        };
        PointF a = new PointF(corners[0], corners[1]);
        PointF b = new PointF(corners[2], corners[3]);
        PointF c = new PointF(corners[4], corners[5]);
        PointF d = new PointF(corners[6], corners[7]);
        PointF m = new PointF(x1, y1);
        // m is inside when it lies on the same side of both pairs of opposite edges (each product
        // ≥ 0). Points on an edge give a zero cross product and count as inside. For a rectangle
        // (0,0)-(10,10) and m = (5,5), both crosses on AB and CD are 50, so the product is 2500 ≥
        // 0.
        return (getCross(a, b, m) * getCross(c, d, m) >= 0
                && getCross(b, c, m) * getCross(d, a, m) >= 0);
    }

    /**
     * 计算叉乘
     */
    private static float getCross(PointF p1, PointF p2, PointF p3) {
        // This is the z-component of (p2 - p1) × (p3 - p1). Its sign tells which side of the line
        // p1→p2 the point p3 lies on, and 0 means p3 is on the line.
        return (p2.x - p1.x) * (p3.y - p1.y) - (p3.x - p1.x) * (p2.y - p1.y);
    }
}

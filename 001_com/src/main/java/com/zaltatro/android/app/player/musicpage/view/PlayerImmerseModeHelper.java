/*
 * Builds an immersive player background from a cover drawable: the picture yields two extracted
 * colors and a blurred 100×100 copy, which are flipped, faded, tinted and stacked into one
 * screen-sized bitmap that a CrossfadeImageView fades in. Callers must call bindView first and
 * setScreenSize before setImage, because applyDrawable uses the image view and buildLayers sizes
 * every layer from the two screen fields. Layer heights are fractions of screenWidth, read once
 * from float resources when the object is constructed, and the mask helpers and fade ratios share
 * these fields. A tag built from the colors and screen fields skips the rebuild when that result
 * is already shown, and a new image cancels the previous crossfade.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zaltatro.android.app.player.musicpage.util.BitmapSlicer;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceInfoUtils;
import com.zaltatro.viper.R;

/*
 *   沉浸模式管理类
 */
public class PlayerImmerseModeHelper {


    /**
     * Must run before setImage, because applyDrawable calls updateTag and crossfadeTo on this
     * view.
     */
    public void bindView(View rootView) {
        imageView = rootView.findViewById(R.id.player_mode_immerse_final_img);
    }


    /**
     * The arguments are stored crosswise: screenWidth takes height and screenHeight takes width. A
     * zero argument falls back to the device's screen height or width respectively, so the H in
     * buildLayers is the passed width and W is the passed height.
     */
    public void setScreenSize(int width, int height) {
        if (height == 0) screenWidth = DeviceInfoUtils.getScreenHeight(KGCommonApplication.getContext());
        else screenWidth = height;
        if (width == 0) screenHeight = DeviceInfoUtils.getScreenWidth(KGCommonApplication.getContext());
        else screenHeight = width;
    }

    /**
     * Config key for the luminance threshold that isDarkColor compares against; 0.65 is passed as
     * the default.
     */
    public static final ConfigKey DARK_LIGHT_MODE_KEY = new ConfigKey("listen.player.mode.dark_light_mode_y");


    /*
        沉浸模式图片
     */
    private CrossfadeImageView imageView;

    private Drawable drawable;
    private float imgHeightPercent = readImgHeightPercent();
    private float gapPercent = 0.1f;
    /**
     * Depends on imgHeightPercent being set on an earlier line, so the order of the fields
     * matters; with the fallback values it is 1 − 0.5 − 0.1 = 0.4.
     */
    private float middlePercent = 1 - imgHeightPercent - gapPercent;
    private float topMaskPercent = readTopMaskPercent();
    private float bottomMaskPercent = readBottomMaskPercent();
    /**
     * Holds the crossfade started by the last applyDrawable, so that the next image can cancel it
     * before starting its own.
     */
    private AnimatorSet animator;
    /**
     * Zero until setScreenSize runs, and buildLayers divides by screenHeight, so setImage must
     * come after setScreenSize.
     */
    private int screenWidth;
    private int screenHeight;

    public void setImage(Drawable drawable) {
        this.drawable = drawable;
        applyDrawable(drawable);
    }

    private void showImageView() {
        imageView.setVisibility(View.VISIBLE);
    }

    private void applyDrawable(Drawable drawable) {
        /*
            强制提取颜色
         */
        Bitmap sourceDrawable = ImageUtil.drawableToBitmap(drawable);
        // Null or empty bitmaps stop here, before the tag changes or the view is shown, so the
        // current picture stays as it is.
        if (sourceDrawable == null || sourceDrawable.getHeight() <= 0 || sourceDrawable.getWidth() <= 0) {
            return;
        }
        // Pair.first is used as the top color and Pair.second as the bottom color.
        Pair<Integer, Integer> pair = BitmapHelper.extractColors(sourceDrawable);

        // The width of this 100×100 copy, 100, is passed on as bitmapWidth, so both strips are 100
        // pixels wide.
        Bitmap blurBitmap = ImageUtil.scaleBitmap(sourceDrawable, 100, 100);
        int topColor = pair.first;
        int bottomColor = pair.second;

        /*
            以颜色和分辨率作为唯一标志，如果显示的是它，不进行加载
         */
        String mixTag = topColor + "/" + bottomColor + screenHeight + "/" + screenWidth;
        // A false result means this key is already shown, so nothing is rebuilt. Because the key
        // includes the screen fields, a size change forces a rebuild even when the colors are the
        // same.
        if (!imageView.updateTag(mixTag)) return;
        showImageView();

        ImmerseBitmaps layers = buildLayers(blurBitmap, 100, bottomColor, topColor, sourceDrawable);

        if (animator != null) animator.cancel();

        // 仅动画这张“最终Bitmap”
        Bitmap finalBmp = layers.composite;
        // crossfadeTo may return null, in which case nothing starts and animator stays null for
        // the next call.
        animator = imageView.crossfadeTo(finalBmp);
        if (animator != null) animator.start();
    }

    /**
     * 构建沉浸模式分层图
     */
    @NonNull
    private ImmerseBitmaps buildLayers(Bitmap blurBitmap,
                                       int bitmapWidth,
                                       int bottomColor, int topColor,
                                               Bitmap sourceDrawable) {
        // Heights are fractions of W, the field set from the height argument. With the fallback
        // values and W = 2000: hMiddle = 2000 × (0.4 + 0.1752) = 1150.4, hTop = 2000 × (0.1 +
        // 0.1752) = 550.4, and gap = 200.
        int H = screenHeight, W = screenWidth;
        float hMiddle = W * (middlePercent + bottomMaskPercent);
        float hTop = W * (gapPercent + topMaskPercent);
        float gap = W * gapPercent;

        Bitmap bitmap = BitmapHelper.blurBitmap(blurBitmap);
         
        Bitmap topPart = BitmapSlicer.flipVertical(bitmap);
        
        // Scales the flipped blur to bitmapWidth wide and hMiddle × bitmapWidth / H tall, so the
        // strip matches the aspect of its target band; with H = 1000 that is 100 × 115.
        Bitmap topBig = BitmapHelper.scaleBitmap(topPart, bitmapWidth, (int) (hMiddle * bitmapWidth / H));

        // The ratio is the bottom mask's share of the middle band: 0.1752 / 0.5752 ≈ 0.3046, so
        // the top 35 of 115 rows fade in from transparent.
        topBig = applyFadeMask(topBig, false, (bottomMaskPercent) / (1 - imgHeightPercent - gapPercent + bottomMaskPercent));
        
        // Takes the slice that cropBottom returns for a third of the blur's height, flips it, and
        // scales it to 100 × (hTop × 100 / H), for example 100 × 55 when H = 1000.
        Bitmap bottom =BitmapHelper.scaleBitmap( BitmapSlicer.flipVertical(BitmapSlicer.cropBottom(bitmap, bitmap.getHeight() / 3)), bitmapWidth, (int) (hTop * bitmapWidth / H));

        // Reverse fade over topMaskPercent / (gapPercent + topMaskPercent) ≈ 0.6366 of the strip,
        // so the last 35 of 55 rows fade out toward the bottom.
        bottom = applyFadeMask(bottom, true, topMaskPercent / (gapPercent + topMaskPercent));

        // A darker bottom color gets a stronger tint: 255 × 0.85 gives alpha 216 and 255 × 0.75
        // gives 191 after the int cast.
        float topMaskAlpha = isDarkColor(bottomColor) ? 0.85f : 0.75f;
        // The cast works because both mask helpers build a BitmapDrawable. (int) 127.5f truncates
        // to 127, about half opacity.
        Bitmap topMaskMapped = BitmapHelper.applyAlpha(((BitmapDrawable) createBottomMask(topColor, bottom.getWidth(), bottom.getHeight())).getBitmap(), (int) 127.5f);
        Bitmap bottomMaskMapped = BitmapHelper.applyAlpha(((BitmapDrawable) createTopMask(bottomColor, topBig.getWidth(), topBig.getHeight())).getBitmap(), (int) (255 * topMaskAlpha));

        // Each strip is merged with a tint mask created at the strip's own width and height.
        Bitmap bottomCornerMasked = BitmapHelper.mergeBitmaps(bottom, topMaskMapped);
        Bitmap topCornerMasked = BitmapHelper.mergeBitmaps(topBig, bottomMaskMapped);

        // Stacks the unblurred source, the two masked strips and the gap into an H × W frame, with
        // a picture band imgHeightPercent × W tall.
        Bitmap topCompositeY = BitmapHelper.compositeLayers(H, W, (int) gap, sourceDrawable, H, (int) (imgHeightPercent * W), bottomCornerMasked, topCornerMasked);
        Bitmap bottomMask = BitmapHelper.scaleBitmap(topCornerMasked, H, W);

        // The same stacking, but with the blurred bitmap and the tinted strip scaled to H × W; its
        // left quarter becomes the right-edge strip.
        Bitmap topHalf = BitmapHelper.compositeLayersSimple(H, W, (int) gap, bitmap, H, (int) (W * imgHeightPercent), bottomCornerMasked, bottomMask);
        Bitmap topLeftQuarter = takeLeftQuarter(topHalf);
        Bitmap leftHalf = flipHorizontal(topLeftQuarter);
         
        // The mirrored quarter fades from transparent on its left to opaque on its right, so after
        // overlayRight it blends into the composite and is solid at the right edge.
        Bitmap leftComposite = applyAlphaGradient(leftHalf, 0, 255);
        Bitmap composite = overlayRight(topCompositeY, leftComposite);
        // applyDrawable reads only composite. The argument order maps bottomCornerMasked to
        // topMask and topCornerMasked to bottomMask.
        return new ImmerseBitmaps(bottomCornerMasked, topCornerMasked, composite, topHalf, leftComposite);
    }

    public Bitmap takeLeftQuarter(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // 截取的宽度为原始宽度的四分之一
        int cropWidth = width / 4;
        // A 1080-wide source gives 270. Widths under 4 give cropWidth 0, which Bitmap.createBitmap
        // rejects with IllegalArgumentException.
        Bitmap leftQuarter = Bitmap.createBitmap(src, 0, 0, cropWidth, height);
        return leftQuarter;
    }

    /**
     * Resolves references and uses the value only when it is float-typed; any other type, such as
     * a dimension with units, falls back to 0.5. It is called from a field initializer, so it runs
     * once per instance.
     */
    private float readImgHeightPercent() {
        TypedValue outValue = new TypedValue();
        KGCommonApplication.getContext().getResources().getValue(R.dimen.player_immerse_mode_img_height_percent, outValue, true);
        if (outValue.type == TypedValue.TYPE_FLOAT) {
            return outValue.getFloat();
        } else {
            return 0.5f;
        }
    }

    /**
     * Same pattern as readImgHeightPercent, with a fallback of 0.1752.
     */
    private float readTopMaskPercent() {
        TypedValue outValue = new TypedValue();
        KGCommonApplication.getContext().getResources().getValue(R.dimen.player_immerse_mode_img_mask_cover_top_height_percent, outValue, true);
        if (outValue.type == TypedValue.TYPE_FLOAT) {
            return outValue.getFloat();
        } else {
            return 0.1752f;
        }
    }

    /**
     * Same pattern as readImgHeightPercent, with a fallback of 0.1752.
     */
    private float readBottomMaskPercent() {
        TypedValue outValue = new TypedValue();
        KGCommonApplication.getContext().getResources().getValue(R.dimen.player_immerse_mode_img_mask_cover_bottom_height_percent, outValue, true);
        if (outValue.type == TypedValue.TYPE_FLOAT) {
            return outValue.getFloat();
        } else {
            return 0.1752f;
        }
    }

    private Drawable createTopMask(@ColorInt int color, @IntRange int width, @IntRange int height) {
        // Passes 0 as startColor, so the gradient starts fully transparent.
        return createTopMask(color, width, height, 0);
    }

    private Drawable createTopMask(@ColorInt int color, @IntRange int width, @IntRange int height, @ColorInt int startColor) {
        // The gradient covers the bottom mask's share of the band. With the fallback values 0.1752
        // / 0.5752 ≈ 0.3046, so a 115-row mask gets 35 gradient rows and 80 solid rows.
        int hGradient = (int) (height * 1.0f * this.bottomMaskPercent / (bottomMaskPercent + middlePercent));
        // Runs top to bottom from startColor, through color passed to ColorUtils.withAlpha with
        // 0.9f, to color; the solid rectangle below continues color down to the bottom edge.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, ColorUtils.withAlpha(color, 0.9f), color});
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        gradientDrawable.setBounds(0, 0, width, hGradient);
        gradientDrawable.draw(canvas);
        shapeDrawable.setBounds(0, hGradient, width, height);
        shapeDrawable.draw(canvas);
        return new BitmapDrawable(bitmap);
    }

    private Drawable createBottomMask(@ColorInt int color, @IntRange int width, @IntRange int height) {
        // The reverse of createTopMask: solid color on top and the gradient below. With the
        // fallback values, 55 − (int)(55 × 0.6366) = 20 solid rows, then 35 gradient rows that end
        // in transparent (0).
        int hGradient = height - (int) (height * 1.0f * this.topMaskPercent / (topMaskPercent + gapPercent));
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(color);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, ColorUtils.withAlpha(color, 0.8f), ColorUtils.withAlpha(color, 0.4f), 0});
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        shapeDrawable.setBounds(0, 0, width, hGradient);
        shapeDrawable.draw(canvas);
        gradientDrawable.setBounds(0, hGradient, width, height);
        gradientDrawable.draw(canvas);
        return new BitmapDrawable(bitmap);
    }

    

    /**
     * Draws the original, then paints a gradient rectangle with DST_IN, which scales each pixel by
     * the gradient's alpha; rows outside the rectangle stay untouched. y is the fraction of the
     * height that fades, so y = 0 gives an empty rectangle and an unchanged copy.
     */
    public static Bitmap applyFadeMask(Bitmap original,
                                       boolean reverse,
                                       @FloatRange(to = Float.MAX_VALUE, from = -Float.MAX_VALUE) float y) {
        int width = original.getWidth();
        int height = original.getHeight();

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(original, 0, 0, paint);

        if (reverse) {
            // Fades the last height × y rows: alpha falls linearly from 1 to 0.4 (0x66) over the
            // first half and from 0.4 to 0 over the second half, reaching transparent at the
            // bottom row.
            int i = (int) (height * y);
            int startY = height - i;
            LinearGradient shader = new LinearGradient(0, startY, 0, height, new int[]{Color.BLACK, 0x66000000, 0x66000000, Color.TRANSPARENT}, new float[]{0f, 0.5f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, startY, width, height, paint);
        } else {
            // Fades the first height × y rows the opposite way: transparent at row 0, 0.4 at the
            // midpoint and opaque at endY; for example, height 115 and y 0.3046 give endY 35.
            int endY = (int) (height * y);
            LinearGradient shader = new LinearGradient(0, 0, 0, endY, new int[]{Color.TRANSPARENT, 0x66000000, 0x66000000, Color.BLACK}, new float[]{0f, 0.5f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, width, endY, paint);
        }

        return resultBitmap;
    }

    /*
        用于暂存一次图像构架中的各个蒙版，用于快速映射
        用例
        ImmerseBitmaps holder = buildLayers(...);
        Bitmap topMask = holder.topMask;
        Bitmap reflectionMask = holder.reflectionMask;
     */
    public static class ImmerseBitmaps {
        public final Bitmap topMask;
        public final Bitmap bottomMask;
        public final Bitmap composite;
        public final Bitmap reflection;
        public final Bitmap reflectionMask;

        public ImmerseBitmaps(Bitmap topMask, Bitmap bottomMask, Bitmap composite, Bitmap reflection, Bitmap reflectionMask) {
            this.topMask = topMask;
            this.bottomMask = bottomMask;
            this.composite = composite;
            this.reflection = reflection;
            this.reflectionMask = reflectionMask;
        }
    }


    // 亮度（y）不高于配置阈值（默认0.65）时视为深色
    public static boolean isDarkColor(@IntRange int pixel) {
        // The threshold is read from config on every call. The comparison is inclusive, so a luma
        // equal to the threshold counts as dark, and only index 0 of the colorToYuv result is
        // compared.
        float y = ConfigManager2.getInstance().getFloat(DARK_LIGHT_MODE_KEY, 0.65f);
        float[] yuv = ImageUtil.colorToYuv(pixel);
        if (yuv[0] <= y) {
            DebugLog.log("播放页换肤", "PlayerImmerseModeHelper::setImmerseModeImg() called with: 颜色偏黑 y=" + yuv[0] + " color=" + Integer.toHexString(pixel));
            return true;
        } else {
            DebugLog.log("播放页换肤", "PlayerImmerseModeHelper::setImmerseModeImg() called with: 颜色偏白 y=" + yuv[0] + " color=" + Integer.toHexString(pixel));
            return false;
        }
    }
    


    public Bitmap flipHorizontal(Bitmap src) {
        Matrix matrix = new Matrix();
        // preScale(-1, 1) mirrors along x; createBitmap applies the matrix to the whole source and
        // places the result at positive coordinates, with filtering off.
        matrix.preScale(-1, 1);

        // 水平翻转图像
        Bitmap flippedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);

        return flippedBitmap;
    }

    /**
     * 对Bitmap应用左右渐变的透明度蒙版
     * 从左侧到右侧透明度递增
     *
     * @param original 原始Bitmap
     * @param startAlpha 起始透明度 (0-255)
     * @param endAlpha 结束透明度 (0-255)
     * @return 应用了透明度蒙版的新Bitmap
     */
    public Bitmap applyAlphaGradient(Bitmap original, int startAlpha, int endAlpha) {
        int width = original.getWidth();
        int height = original.getHeight();

        // 创建与原始Bitmap大小相同的新Bitmap
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // 绘制原始Bitmap
        canvas.drawBitmap(original, 0, 0, new Paint());

        // 创建线性渐变蒙版
        LinearGradient gradient = new LinearGradient(
                0, 0, width, 0, // 从左到右的渐变方向
                Color.argb(startAlpha, 255, 255, 255), // 起始颜色 (带透明度)
                Color.argb(endAlpha, 255, 255, 255), // 结束颜色 (带透明度)
                Shader.TileMode.CLAMP
        );

        // 应用渐变蒙版
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(gradient);
        // DST_IN multiplies each pixel's alpha by the gradient alpha / 255, so with 0 and 255 the
        // left column vanishes, the middle keeps about half and the right column is unchanged. The
        // gradient's white RGB does not change the colors.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
         

        // 绘制渐变蒙版
        canvas.drawRect(0, 0, width, height, paint);

        return result;
    }

    /**
     * 将第二个Bitmap覆盖到第一个Bitmap的右侧
     *
     * @param background 底层Bitmap (背景)
     * @param overlay 顶层Bitmap (覆盖在右侧的图)
     * @return 合成后的新Bitmap
     */
    public Bitmap overlayRight(Bitmap background, Bitmap overlay) {
        // If either input is null, the method returns null instead of a bitmap.
        if (background == null || overlay == null) {
            return null;
        }

        int width = background.getWidth();
        int height = background.getHeight();

        // 创建新的Bitmap用于结果
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // 绘制背景图
        Paint paint = new Paint();
        canvas.drawBitmap(background, 0, 0, paint);

        // 计算覆盖图应该放置的位置 (右侧)
        int overlayX = width - overlay.getWidth();
        int overlayY = 0;

        // 绘制覆盖图
        canvas.drawBitmap(overlay, overlayX, overlayY, paint);

        return result;
    }


}

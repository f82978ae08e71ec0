/*
 * A frame layout that shows one slice of the skin's main page bitmap as its background, placed to
 * match where the layout sits in the window. The size and layout callbacks record the height and,
 * when autoSetBackground is on, recompute the slice through updateBackground. When needsBackground
 * is also set, they follow with updateBackgroundAtCutup. Both convert window coordinates to bitmap
 * coordinates with computeScaledLocation and size the slice with getRealHeight, sharing one
 * SkinBackgroundDrawable and the lastLocation cache. applySkin drops the drawable so it is rebuilt
 * for the new skin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.drawable.SkinBackgroundDrawable;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinMainFramLyout extends FrameLayout implements SkinAware {
    /**
     * The last height from onSizeChanged; both update methods return early while it is 0 or less.
     */
    private int layoutHeight = 0;
    private SkinBackgroundDrawable backgroundDrawable;
    private boolean autoSetBackground = true;
    /**
     * The last recorded window position. Its y is reused when the view is found shifted
     * horizontally.
     */
    private int[] lastLocation = new int[2];
    /**
     * Offsets read from attributes. If either is non-zero, updateBackground computes the drawable
     * but does not install it. updateBackgroundAtCutup uses cutupWidth as the x position.
     */
    private int cutupWidth;
    private int cutupHeight;

    public SkinMainFramLyout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SkinMainFramLyout, defStyle, 0);
        // Both cutup sizes default to 0 and autoSetBackground defaults to true when the attribute
        // is absent.
        cutupWidth = array.getDimensionPixelSize(ResourceIds.Styleable.SkinMainFramLyout_cutup_width, 0);
        cutupHeight = array.getDimensionPixelSize(ResourceIds.Styleable.SkinMainFramLyout_cutup_height, 0);
        autoSetBackground = array.getBoolean(ResourceIds.Styleable.SkinMainFramLyout_autoSetBackground, true);
        array.recycle();
    }

    public SkinMainFramLyout(Context context) {
        this(context, null);
    }

    public SkinMainFramLyout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutHeight = h;
        // Skipped in edit mode and when autoSetBackground is off.
        if (!isInEditMode() && autoSetBackground) {
            updateBackground();
            if (needsBackground) updateBackgroundAtCutup();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only a layout placed at the parent's left edge recomputes; a non-zero left skips the
        // update and keeps the last slice.
        if (left == 0 && autoSetBackground && !isInEditMode()) {
            updateBackground();
            if (needsBackground) updateBackgroundAtCutup();
        }
    }

    public void updateBackground() {
        if (layoutHeight <= 0) return;

        int[] location = new int[2];
        int statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        getLocationInWindow(location);
        // 横坐标不为0时沿用上次记录的纵坐标
        if (location[0] != 0) {
            // A cached y of 0 means nothing has been recorded yet, so the live position is kept
            // unchanged.
            if (lastLocation[1] > 0) {
                location[0] = 0;
                location[1] = lastLocation[1];
            }
        } else if (lastLocation[0] != location[0] || lastLocation[1] != location[1]) {
            // Only positions whose x is 0 are cached on this path.
            lastLocation[0] = location[0];
            lastLocation[1] = location[1];
        }
        // Below API 19, the status-bar height is subtracted when y is at least that large. For
        // example, y 120 with a 50 px bar becomes 70.
        if (DisplayUtils.getSdkInt() < 19 && location[1] >= statusBarHeight) {
            location[1] = location[1] - statusBarHeight;
        }

        // The first call creates the drawable; later calls only move it, so the same instance
        // stays installed.
        if (backgroundDrawable == null) {
            backgroundDrawable = new SkinBackgroundDrawable(computeScaledLocation(location), getRealHeight());
        } else {
            final int[] bgLocation = computeScaledLocation(location);
            backgroundDrawable.updateLocation(bgLocation[0], bgLocation[1], getRealHeight());
        }
//noinspection deprecation
        if (cutupWidth == 0 && cutupHeight == 0) setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * A variant for a layout offset by the cutup: x is always forced to cutupWidth, and the
     * drawable is always installed.
     */
    public void updateBackgroundAtCutup() {
        if (layoutHeight <= 0) return;

        int[] location = new int[2];
        getLocationInWindow(location);
        // When the view is shifted, the cached position is restored first, but x is overwritten
        // next, so only the cached y survives.
        if (location[0] != 0 && lastLocation[1] > 0) {
            location[1] = lastLocation[1];
            location[0] = lastLocation[0];
        }
        location[0] = cutupWidth;
        // On this path the cache can record cutupWidth as its x.
        if (lastLocation[0] != location[0] || lastLocation[1] != location[1]) {
            lastLocation[0] = location[0];
            lastLocation[1] = location[1];
        }
        // Unlike updateBackground, the status bar is subtracted below API 19 without checking how
        // large y is.
        if (DisplayUtils.getSdkInt() < 19) {
            location[1] = location[1] - DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        }
        if (backgroundDrawable == null) {
            backgroundDrawable = new SkinBackgroundDrawable(computeScaledLocation(location), getRealHeight());
        } else {
            final int[] bgLocation = computeScaledLocation(location);
            backgroundDrawable.updateLocation(bgLocation[0], bgLocation[1], getRealHeight());
        }

        //noinspection deprecation
        setBackgroundDrawable(backgroundDrawable);
    }

    public void clearBackground() {
        //noinspection deprecation
        setBackgroundDrawable(null);
    }

    public void resetBackground() {
        backgroundDrawable = null;
        clearBackground();
    }

    /**
     * Unlike resetBackground, the installed background stays in place. Only the reference is
     * dropped and a redraw is requested, so the next update builds a fresh drawable.
     */
    public void resetAndInvalidate() {
        backgroundDrawable = null;
        invalidate();
    }

    /**
     * Positions the drawable at (cutupWidth, status bar + cutupHeight) without reading the window
     * position and without installing it. For example, a 50 px bar and a cutup of 100 give y 150
     * before scaling.
     */
    public void setCutupHeightBgDrawable(int cutupHeight) {
        this.cutupHeight = cutupHeight;
        final int statusBar = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        int[] location = new int[]{cutupWidth, statusBar + cutupHeight};
        if (backgroundDrawable == null) {
            backgroundDrawable = new SkinBackgroundDrawable(computeScaledLocation(location), getRealHeight());
        } else {
            final int[] bgLocation = computeScaledLocation(location);
            backgroundDrawable.updateLocation(bgLocation[0], bgLocation[1], getRealHeight());
        }
    }

    @Override
    public void applySkin() {
        // Dropping the drawable forces a new one to be built from the current skin bitmap.
        backgroundDrawable = null;
        if (autoSetBackground) {
            // If a background is present, it is cleared and rebuilt through the cutup path, which
            // always installs it. Otherwise the plain path runs, which installs only when both
            // cutup sizes are 0.
            if (getBackground() != null) {
                setBackgroundDrawable(null);
                updateBackgroundAtCutup();
            } else {
                updateBackground();
            }
        } else {
            setBackgroundDrawable(null);
        }
    }

    //此字段用于优化，当need为true时，才进行此类型背景计算，否则不计算
    private boolean needsBackground;

    /**
     * Must be set before a size or layout change for those callbacks to also run
     * updateBackgroundAtCutup.
     */
    public void setNeedsBackground(boolean need) {
        this.needsBackground = need;
    }

    /**
     * 根据皮肤图片高度与屏幕高度的比例换算布局高度
     */
    private int getRealHeight() {
        DebugLog.i("skinLog", "lyHg :" + layoutHeight);
        int imgHg = SkinEngine.getInstance().getPageBitmap(SkinPage.MAIN).getHeight();
        final int[] location = DisplayUtils.getScreenSize(KGCommonApplication.getContext());

        // The ratio is the bitmap height over the second getScreenSize value. For example, a 1920
        // px bitmap on a 1280 px screen gives 1.5, and a 400 px layout becomes 600.
        float st = imgHg * 1.0f / location[1];
        return (int) (st * layoutHeight);
    }

    /**
     * 根据分辫率与皮肤设置的分辫率比例修改点所在的位置
     */
    private int[] computeScaledLocation(int[] location) {
        int imgHg = SkinEngine.getInstance().getPageBitmap(SkinPage.MAIN).getHeight();
        final int[] scale = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
        float st = imgHg * 1.0f / scale[1];
        // Only y is scaled and x passes through unchanged; the given array is changed in place and
        // returned. For example, y 200 with a ratio of 1.5 becomes 300.
        location[1] = (int) (location[1] * st);
        return location;
    }
}

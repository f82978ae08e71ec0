/*
 * A horizontal scroll container for a tab strip that centers the selected tab, draws edge shadows
 * when no custom skin is active, and can paint a slice of the skin page bitmap as its background.
 * Touch interception asks the parent to stay out of gestures from down until up or cancel.
 * scrollToTab computes its target from tab widths and the page offset. Layout, size changes and
 * applySkin call updateBackground in custom background mode, and setmCustomLocationH calls it
 * directly; it depends on the height saved in onSizeChanged and on the last recorded window
 * position.
 */
package com.zaltatro.android.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.drawable.SkinBackgroundDrawable;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class SwipeTabViewScrollContainer extends HorizontalScrollView implements SkinAware {
    private Context context;
    private Drawable shadowDrawable;

    private boolean skinEnabled;

    /**
     * Lets callers suppress either edge shadow even when the strip is scrolled away from that
     * edge.
     */
    private boolean canDrawLeftShadow = true, canDrawRightShadow = true;

    private SkinBackgroundDrawable gradientDrawable;
    private boolean mUseCustomBackground = false;
    /**
     * View height from onSizeChanged; updateBackground skips the bitmap path while it is 0.
     */
    private int lyHg = 0;
    /**
     * Last window position seen with x equal to 0, reused by updateBackground when the view is
     * horizontally offset.
     */
    private int[] lastLocation = new int[2];

    /**
     * Window y override for the background slice; -1 means unset.
     */
    private int mCustomLocationH=-1;

    public SwipeTabViewScrollContainer(Context context) {
        this(context, null);
    }

    public SwipeTabViewScrollContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeTabViewScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setHorizontalScrollBarEnabled(false);

        // The shadow drawable is loaded only when no custom skin is active; under a custom skin it
        // stays null and no shadow is drawn.
        skinEnabled = SkinPrefs.isCustomSkin();

        if (!skinEnabled) {
            shadowDrawable = context.getResources().getDrawable(R.drawable.swipe_tab_shadow_right);
            applyShadowColorFilter();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from intercepting while a finger is down, so horizontal drags
                // scroll the tabs; this is released on up or cancel.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                this.getParent().requestDisallowInterceptTouchEvent(false);

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The shadow is sized to its intrinsic width and the full view height, and drawShadow
        // relies on these bounds for both edges.
        if (shadowDrawable != null && !skinEnabled) {
            int width = shadowDrawable.getIntrinsicWidth();
            int height = getHeight();

            shadowDrawable.setBounds(0, 0, width, height);
        }
        if (mUseCustomBackground) {
            updateBackground();
        }

    }

    public void setCanDrawLeftShadow(boolean canDrawLeftShadow) {
        this.canDrawLeftShadow = canDrawLeftShadow;
    }

    public void setCanDrawRightShadow(boolean canDrawRightShadow) {
        this.canDrawRightShadow = canDrawRightShadow;
    }

    private int getScrollWidth() {
        if (getChildCount() == 0) {
            return 0;
        } else {
            return getChildAt(0).getWidth();
        }
    }

    private boolean isAtStart() {
        int scrollX = getScrollX();
        return scrollX <= 0;
    }

    private boolean isAtEnd() {
        int scrollX = getScrollX();
        // For example, a child 800 px wide in a 400 px view is at the end once scrollX reaches
        // 400; with no child the width is 0 and any position counts as the end.
        return scrollX + getWidth() >= getScrollWidth();
    }

    public void setmCustomLocationH(int y) {
        this.mCustomLocationH = y;
        updateBackground();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!skinEnabled && shadowDrawable != null) {
            drawShadow(canvas);
        }
    }

    private void drawShadow(Canvas canvas) {
        boolean atStart = isAtStart();
        boolean atEnd = isAtEnd();
        boolean drawLeftShadow = false, drawRightShadow = false;
        if (!atStart && canDrawLeftShadow) {
            drawLeftShadow = true;
        }
        if (!atEnd && canDrawRightShadow) {
            drawRightShadow = true;
        }
        // Shadows show only at edges that hide content, so at scrollX 0 the left one is skipped.
        if (!drawLeftShadow && !drawRightShadow) {
            return;
        }
        canvas.save();
        int scrollX = getScrollX();
        // Translating by scrollX pins the shadows to the visible edges instead of the scrolled
        // content.
        canvas.translate(scrollX, 0);

        if (shadowDrawable != null) {
            Rect bounds = shadowDrawable.getBounds();
            if (drawLeftShadow) {
                float width = bounds.width() / 2f;
                float height = bounds.height() / 2f;
                // The drawable is a right-edge shadow, so rotating 180 degrees about its centre
                // flips it for the left edge; the second rotate restores the canvas before the
                // right shadow is drawn.
                canvas.rotate(180, width, height);
                shadowDrawable.draw(canvas);
                canvas.rotate(180, width, height);
            }
            if (drawRightShadow) {
                int width = bounds.width();
                int viewWidth = getWidth();
                // For example, a 400 px view and a 20 px shadow place the right shadow at x 380 to
                // 400 of the visible area.
                float translateX = viewWidth - width;
                canvas.translate(translateX, 0);
                shadowDrawable.draw(canvas);
            }
        }
        canvas.restore();
    }

    public void scrollToTab(SwipeTabView tabView, int position, float offset) {
        scrollToTab(tabView, position, offset, false);
    }

    public void scrollToTab(SwipeTabView tabView, int position, float offset, boolean smooth) {
        int scrollX = computeTabScrollX(tabView, position, offset);
        // Targets outside the scroll range are clamped by HorizontalScrollView's scrollTo and
        // smoothScrollTo.
        if (smooth) {
            smoothScrollTo(scrollX, 0);
        } else {
            scrollTo(scrollX, 0);
        }
    }

    /**
     * 使用皮肤背景时不再绘制阴影
     *
     * @param useCustomBackground 是否使用皮肤背景
     */
    public void setmUseCustomBackground(boolean useCustomBackground) {
        this.mUseCustomBackground = useCustomBackground;

        // Turning the mode on discards the shadow, and the next applySkin under a non-custom skin
        // reloads it only after the mode is off again; turning the mode off also clears the
        // background.
        if(useCustomBackground)
            shadowDrawable = null;
        else
            setBackgroundDrawable(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        lyHg = h;
        if (mUseCustomBackground) {
            updateBackground();
        }

    }

    public void updateBackground(){
        // Without a custom skin the strip is filled with the tab colour, and with blur enabled it
        // uses the bottom bitmap drawable; only otherwise is a slice of the page bitmap positioned
        // to match where the view sits in the window.
        if(!SkinPrefs.isCustomSkin()){
            setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TAB));
            return;
        }

        if (CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
            setBackgroundDrawable(SkinEngine.getInstance().getBottomBitmapDrawable());
            return;
        }
        // With no height yet there is no slice to cut, so the background is left unchanged until
        // onSizeChanged supplies one.
        if (lyHg <= 0) {
            return;
        }
        int[] location = new int[2];
        int statusHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        getLocationInWindow(location);
        // x 不为 0 时沿用上次记录的纵坐标，否则记录当前位置
        if (location[0] != 0) {
            if (lastLocation[1] > 0) {
                location[0] = 0;
                location[1] = lastLocation[1];
            }
        } else if (lastLocation[0] != location[0] || lastLocation[1] != location[1]) {
            lastLocation[0] = location[0];
            lastLocation[1] = location[1];
        }

        // API 19 以下减去状态栏高度
        if (DisplayUtils.getSdkInt() < 19 && location[1] >= statusHeight) {
            location[1] -= statusHeight;
        }
        // A y set through setmCustomLocationH overrides both the measured and the remembered
        // position.
        if(mCustomLocationH !=-1){
            location[1] = mCustomLocationH;
        }

        // The drawable is reused across updates; applySkin nulls it so a new skin builds a
        // fresh one.
        if (gradientDrawable == null) {
            gradientDrawable = new SkinBackgroundDrawable(scaleLocation(location), getRealHeight());
        } else {
            int[] tmpLocation = scaleLocation(location);
            gradientDrawable.updateLocation(tmpLocation[0], tmpLocation[1], getRealHeight());
        }
        setBackgroundDrawable(gradientDrawable);
    }

    private int computeTabScrollX(SwipeTabView tabView, int position, float offset) {
        View tab = tabView.getTabView(position);

        if (tab == null) {
            return 0;
        }

        View nextTab;
        if (position + 1 < tabView.getItemCount()) {
            nextTab = tabView.getTabView(position + 1);
        } else {
            nextTab = null;
        }

        int tabW = tab.getWidth();
        int nextTabW;

        if (nextTab != null) {
            nextTabW = nextTab.getWidth();
        } else {
            nextTabW = 0;
        }

        // Interpolates between the centre of this tab and that of the next as offset goes from 0
        // to 1. For example, tab left 300, width 100, next width 120 and offset 0.5 give 300 + 55
        // + 50 = 405; in a 400 px view the scroll target is 205.
        int selectedCenterX = tab.getLeft() + (int) ((tabW + nextTabW) * offset * 0.5f) + tab.getWidth() / 2;
        return selectedCenterX - getWidth() / 2;
    }

    private void applyShadowColorFilter() {
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.TAB);
        ColorFilter colorFilter = SkinEngine.getInstance().createTintFilter(color);
        if (shadowDrawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            shadowDrawable = shadowDrawable.mutate();
            shadowDrawable.setColorFilter(colorFilter);
        }
    }

    /**
     * Scales the view height from screen pixels to page bitmap pixels, with a floor of 1. For
     * example, a bitmap height of 1920, a screen height of 2400 and a view height of 150 give 0.8
     * * 150 = 120.
     */
    private int getRealHeight() {
        int ukWith = SkinEngine.getInstance().getPageBitmap(SkinPage.MAIN).getHeight();
        int[] screenSize = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
        int realSW = screenSize[1];
        int realHeight = (int) ((ukWith * 1.f / realSW) * (lyHg));
        DebugLog.log("wwhLog", "lyHg :" + lyHg + ", " + ukWith + ", " + realSW + ", " + (realHeight));
        return realHeight <= 0 ? 1 : realHeight;
    }

    /**
     * Scales only the y coordinate by the same bitmap-to-screen ratio and writes it back into the
     * array passed in, keeping x. For example, y 300 with ratio 0.8 becomes 240.
     */
    private int[] scaleLocation(int[] location) {
        int ukWith = SkinEngine.getInstance().getPageBitmap(SkinPage.MAIN).getHeight();
        int[] data = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
        int realHeight = data[1];

        float a = (ukWith * 1.f / realHeight);
        int newW = (int) (location[1] * a);
        location[1] = newW;
        return location;
    }

    @Override
    public void applySkin() {
        // Shadow loading and tinting rerun only under a non-custom skin, and the background is
        // rebuilt only in custom background mode, before the strip is redrawn.
        skinEnabled = SkinPrefs.isCustomSkin();
        gradientDrawable = null;
        if (!skinEnabled) {
            if (shadowDrawable == null&&!mUseCustomBackground) {
                shadowDrawable = context.getResources().getDrawable(R.drawable.swipe_tab_shadow_right);
            }
            applyShadowColorFilter();

        }
        if (mUseCustomBackground) {
            updateBackground();
        }
        invalidate();
    }
}

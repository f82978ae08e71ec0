/*
 * Builds a horizontal tab strip: each title becomes an inflated item view inside an inner
 * LinearLayout, and the selected tab is shown either as a sliding rounded underline painted in
 * onDraw or as a gradient pill behind its title. Titles set through setTabArray(s) fill tabItems,
 * and refreshTabs rebuilds the child views from them through addTab and addTabView before applying
 * the selection through updateTabState. Clicks go through onTabClick, which updates the selection
 * and notifies OnTabSelectedListener; setCurrentItem is the programmatic path and can fade in a
 * color block. The underline follows selectedPosition and positionOffset, shaped by accelerate and
 * decelerate interpolators. Under a custom skin, onLayout can replace the background with a slice
 * of the skin bitmap matching the strip's position on screen.
 */
package com.zaltatro.common.swipeTab;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.attr.SkinViewBinder;
import com.zaltatro.common.skinpro.drawable.SkinBackgroundDrawable;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ViperPlayerSwipeTabView extends LinearLayout {

    /**
     * Source-retained int constants checked on setCurrentUiType; UNDERLINE lets onDraw paint the
     * sliding indicator, while COLOR_BLOCK styles each title as a rounded pill and skips the
     * indicator.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UITYPE {
        int UI_TYPE_UNDERLINE = 0;
        int UI_TYPE_COLOR_BLOCK = 1;
    }
    /**
     * Read only in addTabView, so set it before the titles; when customWidth is 0 it makes each
     * tab WRAP_CONTENT instead of an equal weighted share.
     */
    private boolean wrapWidth;

    public void setWrapWidth(boolean wrapWidth) {
        this.wrapWidth = wrapWidth;
    }

    public ViperPlayerSwipeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers have already run here, so readAttributes can overwrite them with XML
     * values before init inflates and skins the layout.
     */
    public ViperPlayerSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init();
    }

    private void readAttributes(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, ResourceIds.styleable.SwipeTabView);
        if (ta != null) {
            // A default item of -1 makes init hide the indicator until a real index is selected.
            currentItem = ta.getInt(ResourceIds.styleable.SwipeTabView_stv_default_item, 0);
            bottomLineVisible = ta.getBoolean(ResourceIds.styleable.SwipeTabView_bottom_line_visibility, true);
            autoSetBg = ta.getBoolean(ResourceIds.styleable.SwipeTabView_auto_set_bg, true);
            dragIndicator = ta.getBoolean(ResourceIds.styleable.SwipeTabView_drag_indicator, true);
            // Aligns the previous-selection marker with the default item so the first
            // setCurrentItem compares against it.
            lastSelectedPositionReset();
            ta.recycle();
        }
    }

    private void lastSelectedPositionReset() {
        mLastSelectedPosition = currentItem;
    }

    public void setShowBg(boolean bShowbg) {
        this.showBg = bShowbg;
    }

    /**
     * Created by the first updateSkinBackground call and afterwards only moved through
     * updateLocation.
     */
    public SkinBackgroundDrawable skinBgDrawable;

    /**
     * Used as the drawn underline width whenever indicatorWidthOverride is 0.
     */
    protected static final int DEFAULT_INDICATOR_WIDTH = DisplayUtils.dp2px(9.0F);
    protected OnTabSelectedListener onTabSelectedListener;

    /**
     * init installs 1.0; refreshTabs switches to 0.7 for three tabs or 0.65 for two through
     * updateInterpolators.
     */
    private static float DEFAULT_INTERPOLATION_FACTOR = 1.0F;
    private static float THREE_TAB_INTERPOLATION_FACTOR = 0.7F;
    private static float TWO_TAB_INTERPOLATION_FACTOR = 0.65F;

    /**
     * While dragging, the left indicator edge follows the accelerate curve and the right edge the
     * decelerate curve.
     */
    private Interpolator accelerateInterpolator;
    private Interpolator decelerateInterpolator;

    public boolean useDefaultMode = true;

    /**
     * Rebuilt on every getter call; the field keeps the newest instance, which is the one
     * startIndicatorAnimation fades.
     */
    private GradientDrawable mSelectBgDrawable;
    private GradientDrawable mNormalBgDrawable;
    /**
     * Created on the first color-block tab change and reused; a running fade is cancelled and
     * restarted rather than stacked.
     */
    private ValueAnimator mAlphaAnimator;
    /**
     * Index selected before the latest change; setCurrentItem compares against it to decide
     * whether to animate in color-block mode.
     */
    protected int mLastSelectedPosition;
    /**
     * Written only by setCurrentItem and exposed through getmLastPosition, so tab clicks do not
     * change it.
     */
    private int mLastPosition;
    protected boolean hasTitleNumHint;
    public LinearLayout tabContent;

    /**
     * Titles in display order; item i must match child i of tabContent, which the text-style
     * setters rely on when they look up children by index.
     */
    protected List<TabItem> tabItems = new ArrayList<>();
    protected boolean tabIndicatorVisible = true;

    /**
     * Selected tab index, with -1 meaning none; it drives title state and color blocks, but the
     * underline position comes from selectedPosition instead.
     */
    protected int currentItem = 0;
    /**
     * Tab the underline is drawn under in onDraw; only setSelectedPosition changes it,
     * independently of currentItem.
     */
    protected int selectedPosition;
    /**
     * Fraction of the way toward the tab after selectedPosition, expected in 0..1; the underline
     * only slides while it is above 0.
     */
    protected float positionOffset;
    /**
     * When false, both underline edges move linearly with positionOffset during a drag.
     */
    protected boolean dragIndicator;
    public View bottomLine;
    protected boolean autoSetBg = true;
    /**
     * Window position captured during layout; a Y of -1 or 0 counts as not yet recorded, and
     * updateSkinBackground falls back to the stored Y when the view is horizontally offset.
     */
    private int[] windowLocation = new int[]{-1, -1};
    protected boolean showBg = false;

    protected boolean animateIndicator = true;
    protected int indicatorWidth;
    protected int indicatorHeight;
    protected int indicatorPaddingBottom;
    protected int indicatorPaddingLeft;
    /**
     * Drawn underline width in pixels, with 0 falling back to DEFAULT_INDICATOR_WIDTH; unlike
     * indicatorWidth, which onMeasure recomputes, this is the value getIndicatorLeft and
     * getIndicatorRight use.
     */
    protected int indicatorWidthOverride;
    protected boolean hideIndicator = false;

    /**
     * Fixed tab width in pixels; above 0 it takes priority over every wrap or weight mode in
     * addTabView, and onMeasure copies it into indicatorWidth when the width is unconstrained.
     */
    public int customWidth = 0;
    private boolean bottomLineVisible = true;
    protected int tabIndicatorColor;
    /**
     * Like hScrollTab, makes new tabs wrap their content and lets onLayout stretch them across the
     * parent when tabNeedMatchParent is on.
     */
    private boolean lastTabShow = false;
    protected boolean modifyTxtStyle = true;
    private boolean hScrollTab = false;
    private boolean tabNeedMatchParent = true;
    private int uiType = UITYPE.UI_TYPE_UNDERLINE;


    public void setUseDefaultMode(boolean useDefaultMode) {
        this.useDefaultMode = useDefaultMode;
    }

    public boolean msgCenterMode = true;


    public void setMsgCenterMode(boolean msgCenterMode) {
        this.msgCenterMode = msgCenterMode;
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled strips are dimmed to 60% opacity; onTabClick also ignores clicks while
        // disabled.
        setAlpha(enabled ? 1f : 0.6f);
    }

    public LinearLayout getTabContent() {
        return tabContent;
    }

    /**
     * Runs after readAttributes: the view lookups need the inflated layout, and the indicator
     * decision needs the XML default item.
     */
    protected void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflateLayout();
        applySkin();
        tabContent = (LinearLayout) findViewById(ResourceIds.id.tab_content);
        bottomLine = findViewById(ResourceIds.id.tab_bottom_line);
        if (bottomLine != null) {
            bottomLine.setVisibility(bottomLineVisible ? VISIBLE : GONE);
        }
        if (currentItem == -1) {
            setTabIndicatorVisible(false);
        }
        accelerateInterpolator = new AccelerateInterpolator(DEFAULT_INTERPOLATION_FACTOR);
        decelerateInterpolator = new DecelerateInterpolator(DEFAULT_INTERPOLATION_FACTOR);

        initDimensions();

        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the underline.
        setWillNotDraw(false);


    }

    protected int indicatorCornerRadius;

    protected final RectF indicatorRect = new RectF();
    protected final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel defaults converted from dp: 4dp tall, 5dp corner radius, 9dp wide, 3dp above the
     * bottom edge; the color is the current skin's gradient color.
     */
    protected void initDimensions() {
        tabIndicatorColor = SkinEngine.getInstance().getColorByType(SkinColorType.GRADIENT_COLOR);
        indicatorHeight = DisplayUtils.dip2px(getContext(), 4.0F);
        indicatorCornerRadius = DisplayUtils.dip2px(getContext(), 5.0F);
        indicatorWidthOverride = DisplayUtils.dip2px(getContext(), 9.0F);
        indicatorPaddingBottom = DisplayUtils.dip2px(getContext(), 3.0F);
    }

    /**
     * Inflates into this view so tab_content and tab_bottom_line can be found in init.
     */
    protected void inflateLayout() {
        LayoutInflater.from(getContext())
                .inflate(ResourceIds.layout.common_swipe_tabview_layout, this);

    }

    protected void applySkin() {

        // With autoSetBg true this condition is false and the skin_tab drawable is bound below;
        // the custom-skin bitmap background is applied later in onLayout through
        // updateSkinBackground.
        boolean shouldSkin = !autoSetBg && !showBg && SkinPrefs.isCustomSkin() && !CommonSettingPrefs.getInstance().isCustomSkinBlur();
        if (shouldSkin) {
            if (autoSetBg) {
                updateSkinBackground();
            }
        } else {
            SkinViewBinder skinBinder = new SkinViewBinder();
            skinBinder.resName = "skin_tab";
            skinBinder.resType = "drawable";
            skinBinder.resId = ResourceIds.drawable.skin_tab;
            skinBinder.applySkin(this);
        }
    }

    public void setAutoSetBg(boolean auto) {
        autoSetBg = auto;
    }


    /**
     * onMeasure overwrites this with the offered width divided among the tabs, so a value set here
     * lasts only until a measure produces a different one.
     */
    public void setIndicatorWidth(int width) {
        this.indicatorWidth = width;
    }

    /**
     * Sets the drawn underline width in pixels; 0 restores the 9dp default.
     */
    public void setIndicatorWidthX(int width) {
        this.indicatorWidthOverride = width;
    }

    public void setTabIndicatorColor(int color) {
        this.tabIndicatorColor = color;
    }

    public void setModifyTxtStyle(boolean modifyTxtStyle) {
        this.modifyTxtStyle = modifyTxtStyle;
    }

    public void setIndicatorConerRadius(int conerRadius) {
        this.indicatorCornerRadius = conerRadius;
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
    }

    /**
     * Rebuilds every tab because the color-block text size, padding and background are applied
     * only in addTab.
     */
    public void setCurrentUiType(@UITYPE int uiType) {
        this.uiType = uiType;
        refreshTabs();
    }

    public void setHasTitleNumHint(boolean flag) {
        hasTitleNumHint = flag;
    }

    /**
     * Takes effect at once when the line exists and is remembered for init.
     */
    public void setBottomLineVisible(boolean show) {
        this.bottomLineVisible = show;
        if (bottomLine != null) {
            bottomLine.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Affects only the current tab views, since a later refreshTabs rebuilds them from the item
     * layout; each item index fetches the tabContent child at the same index.
     */
    public void setTabItemTextStyle(int resourceId) {
        final int tabCount = tabItems.size();
        for (int i = 0; i < tabCount; i++) {
            TabItem tabItem = tabItems.get(i);
            if (tabItem != null) {
                TextView textView = (TextView) tabContent.getChildAt(i).findViewById(ResourceIds.id.tab_title);
                textView.setTextColor(getResources().getColorStateList(resourceId));
            }

        }
    }

    public void setTabItemTextStyle(ColorStateList stateList) {
        final int tabCount = tabItems.size();
        for (int i = 0; i < tabCount; i++) {
            TabItem tabItem = tabItems.get(i);
            if (tabItem != null) {
                TextView textView = (TextView) tabContent.getChildAt(i).findViewById(ResourceIds.id.tab_title);
                textView.setTextColor(stateList);
            }

        }
    }

    public void setTabItemColor(ColorStateList stateList) {
        final int tabCount = tabItems.size();
        for (int i = 0; i < tabCount; i++) {
            TabItem tabItem = tabItems.get(i);
            if (tabItem != null) {
                TextView textView = (TextView) tabContent.getChildAt(i).findViewById(ResourceIds.id.tab_title);
                textView.setTextColor(stateList);
            }

        }
    }

    public void setTabItemColor(int color) {
        final int tabCount = tabItems.size();
        for (int i = 0; i < tabCount; i++) {
            TabItem tabItem = tabItems.get(i);
            if (tabItem != null) {
                TextView textView = (TextView) tabContent.getChildAt(i).findViewById(ResourceIds.id.tab_title);
                textView.setTextColor(color);
            }

        }
    }

    /**
     * Stores the size and applies it in the TextView default unit (sp); with modifyTxtStyle on,
     * updateSelection later resets sizes to 15 or 16 dip.
     */
    public void setTabItemSize(float textSize) {
        int tabCount = tabItems.size();
        for (int i = 0; i < tabCount; i++) {
            TabItem tabItem = tabItems.get(i);
            if (tabItem != null) {
                TextView textView = (TextView) tabContent.getChildAt(i).findViewById(ResourceIds.id.tab_title);
                tabTextSize = textSize;
                textView.setTextSize(textSize);
                DebugLog.print("tabTextSize");
            }

        }
    }

    public float tabTextSize = 15f;

    public void setTabIndicatorVisible(boolean visible) {
        this.tabIndicatorVisible = visible;
    }

    public void setHideIndicator(boolean hideIndicator) {
        this.hideIndicator = hideIndicator;
    }

    /**
     * A null or empty list leaves the existing tabs untouched; positions follow list order and
     * become the click tags, so the i-th resource reports index i.
     */
    public void setTabArrays(List<Integer> titleIds) {
        if (CollectionUtils.isEmpty((Collection<?>) titleIds)) {
            return;
        }
        int index = 0;
        tabItems.clear();
        for (int titleId : titleIds) {
            String title = getContext().getString(titleId);
            tabItems
                    .add(new TabItem(index, title != null ? title : ""));
            index++;
        }
        refreshTabs();

    }

    /**
     * Same as the list overload but from varargs; clear() keeps the same list instance, whereas
     * setTabArray assigns a new one.
     */
    public void setTabArrays(int... titleIds) {
        if (titleIds == null || titleIds.length == 0) {
            return;
        }
        tabItems.clear();
        for (int i = 0, size = titleIds.length; i < size; i++) {
            String title = getContext().getString(titleIds[i]);
            tabItems.add(new TabItem(i, title));
        }
        refreshTabs();
    }

    /**
     * Only records the index; the views reflect it on the next refreshTabs, so call this before
     * setting the titles.
     */
    public void setDefaultSelect(int index) {
        mLastSelectedPosition = currentItem;
        currentItem = index;
    }

    /**
     * Positions 0..n-1 follow list order; a null or empty list keeps the current tabs.
     */
    public void setTabArray(List<? extends CharSequence> titles) {
        if (CollectionUtils.isEmpty((Collection<?>) titles)) {
            return;
        }
        int index = 0;
        tabItems = new ArrayList<>();
        for (CharSequence title : titles) {
            tabItems.add(new TabItem(index, title));
            index++;
        }
        refreshTabs();

    }

    /**
     * Rebuilds all child views from tabItems, then reapplies the selected state for currentItem
     * and picks interpolators for the new tab count.
     */
    protected void refreshTabs() {
        // 移除所有tab
        tabContent.removeAllViews();

        int size = tabItems.size();

        for (int i = 0; i < size; i++) {
            addTab(tabItems.get(i));
        }

        updateTabState(currentItem);
        updateInterpolators();
    }

    /**
     * Only two or three tabs change the curves; any other count keeps whatever interpolators were
     * installed last, including one from setIndicatorInterpolationFactor.
     */
    private void updateInterpolators() {
        if (tabItems.size() == 3) {
            accelerateInterpolator = new AccelerateInterpolator(THREE_TAB_INTERPOLATION_FACTOR);
            decelerateInterpolator = new DecelerateInterpolator(THREE_TAB_INTERPOLATION_FACTOR);
        } else if (tabItems.size() == 2) {
            accelerateInterpolator = new AccelerateInterpolator(TWO_TAB_INTERPOLATION_FACTOR);
            decelerateInterpolator = new DecelerateInterpolator(TWO_TAB_INTERPOLATION_FACTOR);
        }
    }

    /**
     * Restyles titles for selectItem: the selected flag, a spoken description with the selected
     * suffix and, when modifyTxtStyle is on, fake bold at 16dip against 15dip for the others.
     */
    public void updateSelection(int selectItem) {
        View view = null;
        for (int i = 0; i < tabContent.getChildCount(); ++i) {
            view = tabContent.getChildAt(i);
            TextView selectedTitle = ((TextView) view.findViewById(ResourceIds.id.tab_title));
            // A child without a tab_title ends the loop and leaves later tabs unchanged.
            if (selectedTitle == null) {
                return;
            }
            selectedTitle.setSelected(i == selectItem);

            String description = (i == selectItem ? selectedTitle.getText().toString() + "已选中"
                    : selectedTitle.getText().toString());
            selectedTitle.setContentDescription(description);
            if (modifyTxtStyle) {
                if (selectItem == i) {
                    ((TextView) view.findViewById(ResourceIds.id.tab_title)).getPaint().setFakeBoldText(true);
                    ((TextView) view.findViewById(ResourceIds.id.tab_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                } else {
                    ((TextView) view.findViewById(ResourceIds.id.tab_title)).getPaint().setFakeBoldText(false);
                    ((TextView) view.findViewById(ResourceIds.id.tab_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
            }
        }
    }

    /**
     * Programmatic selection: unlike onTabClick it does not notify onTabSelectedListener, and it
     * leaves the underline position to setSelectedPosition.
     */
    public void setCurrentItem(int item) {

        if (DebugLog.isDebug()) {
            DebugLog.debug("tabAnimation", "mLastSelectedPosition:" + mLastSelectedPosition + " ** positon :" + item + " *mCurrentSelected:" + currentItem);
        }
        boolean isChangeTab = false;
        // Compared before the fields are overwritten below, so only a real change in color-block
        // mode fades in the new block; last 1 and item 2 animates, while item 1 again does not.
        if (uiType == UITYPE.UI_TYPE_COLOR_BLOCK && mLastSelectedPosition != item) {
            isChangeTab = true;
        }

        currentItem = item;
        mLastPosition = item;
        mLastSelectedPosition = currentItem;
        // updateTabState must come before the animation so that mSelectBgDrawable is the drawable
        // just assigned to the newly selected tab.
        updateTabState(currentItem);
        updateSelection(currentItem);
        if (isChangeTab) {
            startIndicatorAnimation();
        }

    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int getItemCount() {
        return tabItems.size();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before any tab is added there is nothing to divide by, so the default measure is used.
        boolean elementsLoaded = tabContent.getChildCount() != 0;
        if (!elementsLoaded) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width constraint the per-tab width cannot be derived, so customWidth is used
        // instead, and onTabsResized is called only when the value changes.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (customWidth != indicatorWidth) {
                indicatorWidth = customWidth;
                onTabsResized();
            }
        } else {
            // Even share of the offered width, truncated: 1080 px over 4 tabs gives 270, and over
            // 7 tabs 154.
            int indicatorWidth = (int) ((float) MeasureSpec.getSize(widthMeasureSpec) / tabContent.getChildCount());
            if (indicatorWidth != this.indicatorWidth) {
                this.indicatorWidth = indicatorWidth;
                onTabsResized();
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Tags the item with its position so onTabClick can read the index back; in color-block mode
     * it applies 13dp text, 9/3/9/4dp padding and the faint normal pill.
     */
    protected void addTab(TabItem tabItem) {
        View item = getItemView();
        TextView title = (TextView) item.findViewById(ResourceIds.id.tab_title);
        item.setOnClickListener(onItemClickListener);
        title.setText(tabItem.title);
        item.setTag(tabItem.getPosition());
        if (uiType == UITYPE.UI_TYPE_COLOR_BLOCK) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(13.0F));
            title.setPadding(DisplayUtils.dp2px(9.0F), DisplayUtils.dp2px(3.0F), DisplayUtils.dp2px(9.0F), DisplayUtils.dp2px(4.0F));
            title.setBackgroundDrawable(getmNormalBgDrawable());
        }
        addTabView(item, title);
    }

    /**
     * Precedence is customWidth above 0 first, then hScrollTab, lastTabShow and wrapWidth (all
     * wrap content), otherwise zero width with weight 1; the height is customHeight when non-zero,
     * else MATCH_PARENT.
     */
    protected void addTabView(View item, TextView textView) {
        // A freshly inflated item has not been measured, so this is normally just customWidth.
        int itemWidth = Math.max(item.getMeasuredWidth(), customWidth);
        if (customWidth > 0) {
            // Color blocks size to their text plus 26dp so the pill hugs the title; 60 px of text
            // at 3x density becomes 60 + 78 = 138 px.
            if (uiType == UITYPE.UI_TYPE_COLOR_BLOCK) {
                int realWidth = (int) textView.getPaint().measureText(textView.getText().toString()) + DisplayUtils.dp2px(26.0F);
                tabContent.addView(item, new LayoutParams(realWidth, customHeight != 0 ? customHeight : LayoutParams.MATCH_PARENT));
            } else {
                tabContent.addView(item, new LayoutParams(itemWidth, customHeight != 0 ? customHeight : LayoutParams.MATCH_PARENT));
            }
        } else {
            if (hScrollTab) {
                tabContent.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, customHeight != 0 ? customHeight : LayoutParams.MATCH_PARENT));
            } else if (lastTabShow) {
                tabContent.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, customHeight != 0 ? customHeight : LayoutParams.MATCH_PARENT));
            } else if (wrapWidth) {
                tabContent.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, customHeight != 0 ? customHeight : LayoutParams.MATCH_PARENT));
            } else {
                tabContent.addView(item, new LayoutParams(0, customHeight != 0 ? customHeight : LayoutParams.MATCH_PARENT, 1.0f));
            }
        }
    }

    public void setIndicatorPaddingBottom(int paddingBottom) {
        this.indicatorPaddingBottom = paddingBottom;
    }

    public void setIndicatorPaddingLeft(int paddingLeft) {
        this.indicatorPaddingLeft = paddingLeft;
    }

    int screenWidth = 0;

    /**
     * Cached after the first lookup; a result of 0 or less is looked up again on the next call.
     */
    private int getScreenWidth() {
        if (screenWidth <= 0) {
            screenWidth = DisplayUtils.getScreenWidth(getContext());
        }
        return screenWidth;
    }

    /**
     * Spreads the parent's unused width evenly over the tabs: parent 1080 and content 900 with 4
     * tabs leaves 180 spare, so each tab grows by 45, and with 182 spare the 2-pixel remainder is
     * dropped.
     */
    protected void stretchTabs() {
        // Zero widths mean layout has not happened yet, and with no children there is nothing to
        // divide.
        if (tabContent == null || tabContent.getWidth() == 0 || tabContent.getChildCount() == 0) {
            return;
        }
        View parent = (View) getParent();
        int padding = parent.getWidth() - tabContent.getWidth();
        int childCount = tabContent.getChildCount();
        // Requires more spare pixels than tabs so that every tab gains at least one pixel.
        if (padding > childCount) {
            int oneWidth = padding / childCount;
            for (int i = 0; i < childCount; i++) {
                View view = tabContent.getChildAt(i);
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                // Builds on the laid-out width, because wrap-content tabs have no fixed
                // LayoutParams width to add to.
                layoutParams.width = view.getWidth() + oneWidth;
                view.setLayoutParams(layoutParams);
            }
            tabContent.requestLayout();
        }
    }

    /**
     * Read in addTabView and onMeasure; set it before the titles so new tabs use it.
     */
    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    public void setHScrollTab(boolean hScrollTab) {
        this.hScrollTab = hScrollTab;
    }

    /**
     * 水平滚动或显示最后一个tab时，是否拉伸tab以填满父视图的宽度
     *
     * @param tabNeedMatchParent
     */
    public void setTabNeedMatchParent(boolean tabNeedMatchParent) {
        this.tabNeedMatchParent = tabNeedMatchParent;
    }


    public void setLastTabShow(boolean lastTabShow) {
        this.lastTabShow = lastTabShow;
    }

    /**
     * Tab height in pixels, with 0 meaning MATCH_PARENT; read only when tabs are added.
     */
    protected int customHeight = 0;

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    /**
     * Horizontal-scroll mode has its own item layout; both layouts are inflated without a parent,
     * so addTabView supplies the LayoutParams.
     */
    protected View getItemView() {
        View item = hScrollTab
                ? LayoutInflater.from(getContext()).inflate(
                ResourceIds.layout.common_program_swipe_tabview_item, null)
                : LayoutInflater.from(getContext())
                .inflate(ResourceIds.layout.common_swipe_tabview_item, null);
        return item;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // A left edge of 0 gates both the window-position capture and the custom-skin background,
        // which is cut from the bitmap according to where the strip sits on screen.
        if (l == 0) {
            if (windowLocation[1] <= 0) {
                int[] location = new int[2];
                getLocationInWindow(windowLocation);
                if (DebugLog.isDebug()) {
                    DebugLog.debug("tabLog", "onLayout location Y:" + location[1] + "----location X:" + location[0]);
                }
                if (location[0] > 0) {
                    windowLocation = location;
                }
            }
            if (SkinPrefs.isCustomSkin() && !CommonSettingPrefs.getInstance().isCustomSkinBlur() && autoSetBg) {
                updateSkinBackground();
            }
        }
        // Stretching applies only in the wrap-content scroll or last-tab modes, and only when the
        // strip is no wider than the screen.
        if (tabNeedMatchParent && (hScrollTab || lastTabShow) && r - l <= getScreenWidth()) {
            stretchTabs();
        }

    }

    /**
     * Sees every touch event dispatched to this view first; returning true consumes it before any
     * tab receives it.
     */
    private OnLayoutTouchListener onLayoutTouchListener = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onLayoutTouchListener != null && onLayoutTouchListener.onInterceptTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnLayoutTouchListener(OnLayoutTouchListener onLayoutTouchListener) {
        this.onLayoutTouchListener = onLayoutTouchListener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    public OnTabSelectedListener getOnTabSelectedListener() {
        return onTabSelectedListener;
    }

    /**
     * Shared by every tab view; the index comes from the view tag set in addTab.
     */
    protected final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTabClick(v);
        }
    };

    /**
     * Click path: the previous index is saved, the tag is read as the new index, views are
     * restyled, the listener is told, then updateSelection restyles the titles; the underline is
     * not moved here.
     */
    protected void onTabClick(View v) {
        if (!isEnabled()) {
            return;
        }
        mLastSelectedPosition = currentItem;
        currentItem = ((Integer) v.getTag());
        updateTabState(currentItem);
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(currentItem);
        }
        updateSelection(currentItem);
    }

    protected void updateTabState(int selectItem) {
        for (int i = 0; i < tabContent.getChildCount(); ++i) {
            View v = tabContent.getChildAt(i);
            TextView selectedTitle = ((TextView) v.findViewById(ResourceIds.id.tab_title));
            selectedTitle.setSelected(i == selectItem);
            updateContentDescription(selectedTitle);
            if (uiType == UITYPE.UI_TYPE_COLOR_BLOCK) {
                selectedTitle.setTextColor(i == selectItem ? Color.WHITE : SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                selectedTitle.setBackgroundDrawable(i == selectItem ? getmSelectBgDrawable() : getmNormalBgDrawable());
            }
        }
        // A negative index leaves indicator visibility unchanged, while any real index shows it.
        if (selectItem > -1) {
            setTabIndicatorVisible(true);
        }
    }

    /**
     * Puts a slice of the skin's main page bitmap behind the strip by converting the view's window
     * position and height into bitmap pixels.
     */
    protected void updateSkinBackground() {
        int[] curWindowLocation = new int[2];
        getLocationInWindow(curWindowLocation);

        if (DebugLog.isDebug()) {
            DebugLog.debug("tabLog", "location Y :" + curWindowLocation[1] + "---locationX:" + curWindowLocation[0]
                    + "---- last Location Y :" + windowLocation[1]);
        }
        // When the view is horizontally offset, the last recorded Y is reused at X 0 if one
        // exists; with nothing recorded, the update is skipped.
        if (curWindowLocation[0] != 0 && windowLocation[1] > 0) {
            curWindowLocation[0] = 0;
            curWindowLocation[1] = windowLocation[1];
        } else if (curWindowLocation[0] != 0) {
            return;
        }
        windowLocation[1] = curWindowLocation[1];
        int mStatusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        // The status bar height is subtracted only when Y exceeds it, so Y does not go negative
        // here.
        if (DisplayUtils.getSdkVersion() < 19 &&
                curWindowLocation[1] > mStatusBarHeight) {
            curWindowLocation[1] = curWindowLocation[1] - mStatusBarHeight;

        }
        int mBgHeight = getHeight();
        int screenHeight = SkinEngine.getInstance().getPageBitmap(SkinPage.MAIN)
                .getHeight();

        int[] mScreenPixels = DisplayUtils.getScreenSize(KGCommonApplication.getContext());

        // Converts screen pixels to bitmap pixels, and the compound assignment truncates back to
        // int; a 1920-tall bitmap on a 2400 px screen gives 0.8, so Y 300 becomes 240 and height
        // 150 becomes 120.
        curWindowLocation[1] *= (screenHeight * 1.0f / mScreenPixels[1]);
        mBgHeight *= (screenHeight * 1.0f / mScreenPixels[1]);

        // Once created, one drawable is reused and only its window is moved.
        if (skinBgDrawable == null) {
            skinBgDrawable = new SkinBackgroundDrawable(curWindowLocation, mBgHeight);
        } else {
            skinBgDrawable.updateLocation(curWindowLocation[0], curWindowLocation[1],
                    mBgHeight);
        }

        setBackgroundDrawable(skinBgDrawable);
    }


    /**
     * Returns the left edge of the indicator for the given tab.
     */
    protected int getIndicatorLeft(View currentTab) {
        if (currentTab == null) return 0;
        // Centers the underline in the tab using half of the tab width minus the underline width;
        // a tab at 0..270 with a 27 px underline gives (270 - 27) / 2 = 121, so left is 121.
        int left;
        left = (currentTab.getWidth() -
                (indicatorWidthOverride == 0 ? DEFAULT_INDICATOR_WIDTH : indicatorWidthOverride)
        ) / 2;
        return currentTab.getLeft() + left;
    }

    /**
     * Mirror of getIndicatorLeft measured from the right edge; with the same tab, right is 270 -
     * 121 = 149, so integer halving can make the drawn width one pixel wider than requested.
     */
    protected int getIndicatorRight(View currentTab) {
        if (currentTab == null) return 0;
        int right;
        right = (currentTab.getWidth() -
                (indicatorWidthOverride == 0 ? DEFAULT_INDICATOR_WIDTH : indicatorWidthOverride)
        ) / 2;
        return currentTab.getRight() - right;
    }


    /**
     * Paints the rounded underline only in underline mode, only while it is visible and not
     * hidden, and only when a tab exists at selectedPosition.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!tabIndicatorVisible) return;

        if (uiType != UITYPE.UI_TYPE_UNDERLINE) return;

        if (hideIndicator) return;

        int tabCount = tabContent.getChildCount();
        if (tabCount <= 0) return;

        final View currentTab = tabContent.getChildAt(selectedPosition);
        if (currentTab == null) return;

        float offset = positionOffset;
        int left = getIndicatorLeft(currentTab);
        int right = getIndicatorRight(currentTab);

        // While dragging, move the indicator edges towards the next tab
        if (offset > 0f && selectedPosition < tabCount - 1) {
            float currentWeight = offset;
            float nextWeight = offset;

            // The left edge lags on the accelerate curve while the right edge leads on the
            // decelerate curve, so the underline stretches mid-drag and shrinks again on arrival;
            // at factor 1 and offset 0.5 the weights are 0.25 and 0.75.
            if (dragIndicator) {
                currentWeight = getAccelerateInterpolation(currentWeight);
                nextWeight = getDecelerateInterpolation(nextWeight);
            }

            final View nextTab = tabContent.getChildAt(selectedPosition + 1);
            int nextLeft = getIndicatorLeft(nextTab);
            int nextRight = getIndicatorRight(nextTab);
            // With a current tab at 121..149, a next tab at 391..419 and weights 0.25 and 0.75:
            // left = 0.75*121 + 0.25*391 = 188, and right = 0.25*149 + 0.75*419 = 351.
            left = (int) ((1 - currentWeight) * left + currentWeight * nextLeft);
            right = (int) ((1 - nextWeight) * right + nextWeight * nextRight);
        }



        indicatorPaint.setColor(tabIndicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
        // The bottom sits indicatorPaddingBottom above the view's bottom and the top another
        // indicatorHeight higher; indicatorPaddingLeft shifts both edges.
        indicatorRect
                .set(left + indicatorPaddingLeft, getHeight() - indicatorPaddingBottom - indicatorHeight, right + indicatorPaddingLeft, getHeight() - indicatorPaddingBottom);
        canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius,
                indicatorPaint);
    }

    /**
     * Builds a new left-to-right gradient from the skin widget color to the gradient color, fully
     * rounded; the returned instance is also kept for the fade animation.
     */
    public GradientDrawable getmSelectBgDrawable() {
        mSelectBgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), SkinEngine.getInstance().getColorByType(SkinColorType.GRADIENT_COLOR)});
        mSelectBgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mSelectBgDrawable.setCornerRadius(DisplayUtils.dp2px(45.0F));
        return mSelectBgDrawable;
    }

    /**
     * Skin primary text color with its alpha scaled to 4% on deep skins or 6% otherwise, giving a
     * faint pill.
     */
    public GradientDrawable getmNormalBgDrawable() {
        mNormalBgDrawable = new GradientDrawable();
        mNormalBgDrawable.setCornerRadius(DisplayUtils.dp2px(45.0F));
        mNormalBgDrawable.setColor(ColorUtils.multiplyAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT), SkinPrefs.isSkinDeep() ? 0.04f : 0.06f));
        return mNormalBgDrawable;
    }

    /**
     * Fades the selected pill from transparent to opaque over 300 ms; when no selected drawable
     * exists yet, there is nothing to fade.
     */
    private void startIndicatorAnimation() {
        if (DebugLog.isDebug()) {
            DebugLog.printThrowable("tabAnimation", new Throwable());
        }
        if (mSelectBgDrawable == null) return;
        // Built once; the listeners read mSelectBgDrawable at callback time, so they act on the
        // newest selected drawable.
        if (mAlphaAnimator == null) {
            mAlphaAnimator = ValueAnimator.ofInt(0, 255);
            mAlphaAnimator.setDuration(300);
            mAlphaAnimator.setInterpolator(new LinearInterpolator());
            mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mSelectBgDrawable != null) {
                        mSelectBgDrawable.setAlpha((Integer) animation.getAnimatedValue());
                    }
                }
            });
            mAlphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mSelectBgDrawable.setAlpha(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSelectBgDrawable.setAlpha(255);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // Cancelling before the restart makes a quick second change begin again from alpha 0.
        if (mAlphaAnimator.isRunning()) {
            mAlphaAnimator.cancel();
        }
        mAlphaAnimator.start();
    }

    /**
     * Moves the underline to this tab on the next draw; it neither requests a redraw nor changes
     * currentItem.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Replaces both curves; a later refreshTabs with two or three tabs overwrites this choice.
     */
    public void setIndicatorInterpolationFactor(float factor) {
        accelerateInterpolator = new AccelerateInterpolator(factor);
        decelerateInterpolator = new DecelerateInterpolator(factor);
    }

    /**
     * AccelerateInterpolator with factor f returns fraction raised to 2f, so 0.5 at factor 1 gives
     * 0.25.
     */
    public float getAccelerateInterpolation(float fraction) {
        return accelerateInterpolator.getInterpolation(fraction);
    }

    /**
     * DecelerateInterpolator with factor f returns 1 - (1 - fraction) raised to 2f, so 0.5 at
     * factor 1 gives 0.75.
     */
    public float getDecelerateInterpolation(float fraction) {
        return decelerateInterpolator.getInterpolation(fraction);
    }

    public int getmLastPosition() {
        return mLastPosition;
    }

    /**
     * Empty overridable hook, called from onMeasure only when indicatorWidth takes a new value.
     */
    public void onTabsResized() {

    }

    /**
     * Call this after setSelected, since the suffix depends on isSelected.
     */
    protected void updateContentDescription(TextView selectedTitle) {
        String description = (selectedTitle.isSelected()
                ? selectedTitle.getText().toString() + "已选中"
                : selectedTitle.getText().toString());
        selectedTitle.setContentDescription(description);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);

    }

    /**
     * Title and position of one tab plus a style value; the position becomes the view tag and the
     * reported index.
     */
    public static class TabItem {
        public int style;
        public CharSequence title;
        public int position;

        public TabItem(int position, CharSequence title) {
            this(position, title, 0);
        }

        /**
         * @param position position
         * @param title    title
         * @param style    style
         */
        public TabItem(int position, CharSequence title, int style) {
            this.position = position;
            this.title = title;
            this.style = style;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Equal when position, style and title all match; titles use CharSequence equals, and a
         * null title matches only another null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TabItem tabItem = (TabItem) o;

            return position == tabItem.position
                    && style == tabItem.style
                    && !(title != null ? !title.equals(tabItem.title) : tabItem.title != null);

        }

        /**
         * Combines the same three fields as equals, so equal items hash alike.
         */
        @Override
        public int hashCode() {
            int result = position;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + style;
            return result;
        }
    }

    public interface OnLayoutTouchListener {
        /**
         * 控制onTouch事件在本视图中的传递
         *
         * @param ev
         * @return true: 不继续传递; false：继续传递
         */
        boolean onInterceptTouch(MotionEvent ev);
    }
}

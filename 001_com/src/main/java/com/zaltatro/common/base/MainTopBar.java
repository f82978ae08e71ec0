/*
 * Builds a top bar as a ViewGroup whose children are added in a fixed order: a left area (menu
 * icon with a hidden VIP badge), a right area (search icon plus a follow button built on demand),
 * three tab views, and an underline indicator. onMeasure and onLayout rely on that order. The two
 * side areas get fixed widths and sit at the edges, the tabs are centred around the bar's middle,
 * and the indicator, added last, is placed once under the first tab and then shifted with
 * translationX. Clicks on the side areas and the tabs go through one listener that forwards them
 * to a TopBarCallback. applySkin reloads every skinned drawable from SkinEngine.
 */
package com.zaltatro.common.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.res.NResources;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.TipDotView;

public class MainTopBar extends ViewGroup implements SkinAware {

    /**
     * The three tabs are added as ting, kan, chang, which makes them children 2, 3 and 4 and also
     * their left-to-right order in onLayout.
     */
    private TabView kanTab;
    private TabView tingTab;
    private TabView changTab;

    /**
     * Fixed pixel widths read once from each area's dimension resource. onMeasure forces the side
     * areas to exactly these widths and subtracts both before sharing the rest among the tabs.
     */
    private int leftAreaWidth;
    private int rightAreaWidth;

    /**
     * {vip_star, header}
     */
    private LeftArea leftHolder;
    /**
     * {search, follow}
     */
    private RightArea rightHolder;

    /**
     * header and vip_star
     */
    private View leftArea;
    /**
     * search and follow
     */
    private View rightArea;

    /**
     * Underline under the selected tab. It is added as the last child, so onMeasure and onLayout
     * can tell it apart from the tabs by index and by identity.
     */
    private ImageView indicator;

    /**
     * Set only by setSelectTab. While it is null, onLayout does not place the indicator at all.
     */
    private View selectedTab;

    /**
     * Both are recomputed on every onMeasure. tabWidth is the most any tab may measure, and
     * centerX is half the bar's measured width, which is the axis the middle tab is centred on.
     */
    private int tabWidth;
    private int centerX;

    /**
     * Receiver of all clicks. It may be null, and while it is, clicks are ignored.
     */
    private TopBarCallback callback;

    /**
     * 底部指示器相对父view tab布局中心需要偏移的偏移量
     */
    private int indicatorOffset = 0;

    /**
     * 底部指示器是否进行初始化
     */
    private boolean indicatorInit = false;

    /**
     * Loaded on the first draw with showLine true, then drawn along the bottom edge.
     */
    private Drawable lineDrawable;
    private boolean showLine = false;

    /**
     * One listener shared by the five clickable children. It tells them apart by reference and
     * calls the matching callback method, or nothing for any other view.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callback == null)
                return;
            if (v == leftArea) {
                callback.onLeftAreaClick(v);
            } else if (v == rightArea) {
                callback.onRightAreaClick(v);
            } else if (v == tingTab) {
                callback.onTingTabClick(v);
            } else if (v == kanTab) {
                callback.onKanTabClick(v);
            } else if (v == changTab) {
                callback.onChangTabClick(v);
            }
        }
    };

    /**
     * Pixel sizes read once in the constructor. itemMargin is the gap between adjacent tabs, split
     * in half on each side of a tab's bounds, and the two top margins inset the left and right
     * areas from the bar's edges.
     */
    private int itemMargin;
    private int topMarginLeft;
    private int topMarginRight;

    public MainTopBar(Context context) {
        this(context, null);
    }

    /**
     * The init calls must run in this order: side areas, then tabs, then indicator. The measure
     * and layout code expects the indicator to be the last child and treats every other non-side
     * child as a tab. assignIds runs last because it needs all the views to exist.
     */
    public MainTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        itemMargin = getResources().getDimensionPixelOffset(ResourceIds.DimenIds.comm_main_item_margin);
        topMarginLeft = getResources().getDimensionPixelOffset(ResourceIds.DimenIds.comm_main_top_margin_left);
        topMarginRight = getResources().getDimensionPixelOffset(ResourceIds.DimenIds.comm_main_top_margin_right);
        initLeftAndRight(context);
        initTabs(context);
        initIndicator(context);
        assignIds();
    }

    private void initLeftAndRight(Context context) {
        leftHolder = new LeftArea(context, getResources());
        leftAreaWidth = leftHolder.getAreaWidth();
        leftArea = leftHolder.getView();
        addView(leftArea);

        rightHolder = new RightArea(context, getResources());
        rightAreaWidth = rightHolder.getAreaWidth();
        rightArea = rightHolder.getView();
        addView(rightArea);

        leftArea.setOnClickListener(clickListener);
        rightArea.setOnClickListener(clickListener);
    }

    private void initTabs(Context context) {
        tingTab = new TabView(context);
        tingTab.setSkinIcon("skin_comm_ic_main_top_ting", ResourceIds.DrawableRes2.skin_comm_ic_main_top_ting);
        tingTab.setDotImageResource(ResourceIds.DrawableRes2.comm_ic_main_top_ting_dot);
        kanTab = new TabView(context);
        kanTab.setSkinIcon("skin_comm_ic_main_top_kan", ResourceIds.DrawableRes2.skin_comm_ic_main_top_kan);
        kanTab.setDotImageResource(ResourceIds.DrawableRes2.comm_ic_main_top_kan_dot);
        changTab = new TabView(context);
        changTab.setSkinIcon("skin_comm_ic_main_top_chang", ResourceIds.DrawableRes2.skin_comm_ic_main_top_chang);
        changTab.setDotImageResource(ResourceIds.DrawableRes2.comm_ic_main_top_chang_dot);

        // This adding order fixes the child indices that the position formula in onLayout depends
        // on.
        addView(tingTab);
        addView(kanTab);
        addView(changTab);

        tingTab.setOnClickListener(clickListener);
        kanTab.setOnClickListener(clickListener);
        changTab.setOnClickListener(clickListener);
    }

    private void initIndicator(Context context) {
        indicator = new ImageView(context);
        indicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        NResources.getInstance().setImageSkin(indicator, "skin_kg_navigation_tab_underline", ResourceIds.DrawableRes2.skin_kg_navigation_tab_underline);
        // The indicator is 1dp tall and wraps its drawable's width, and onMeasure caps that width
        // at tabWidth.
        indicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(context, 1.0F)));
        addView(indicator);
    }

    private void assignIds() {
        leftArea.setId(ResourceIds.Id.comm_main_top_head);
        tingTab.setId(ResourceIds.Id.comm_main_top_ting);
        kanTab.setId(ResourceIds.Id.comm_main_top_kan);
        changTab.setId(ResourceIds.Id.comm_main_top_chang);
    }

    public void setCallback(TopBarCallback callback) {
        this.callback = callback;
    }

    public View getLeftArea() {
        return leftArea;
    }

    public View getRightArea() {
        return rightArea;
    }

    public View getIndicator() {
        return indicator;
    }

    public TabView getTingTab() {
        return tingTab;
    }

    public TabView getKanTab() {
        return kanTab;
    }

    public TabView getChangTab() {
        return changTab;
    }

    public ImageView getVipStar() {
        return leftHolder.vipBadge;
    }

    public ImageView getHeader() {
        return leftHolder.menuIcon;
    }

    public View getRightSearch() {
        return rightHolder.searchIcon;
    }

    /**
     * The first call builds the follow view inside the right area; it starts GONE.
     */
    public FollowHolder getRightKanFollowRoot() {
        return rightHolder.getFollowHolder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        { //view count
            int cnt = getChildCount();
            // getDefaultSize with 0 returns the spec's size for EXACTLY and AT_MOST and 0 for
            // UNSPECIFIED. So the bar takes whatever the parent offers, whatever its children
            // need.
            int w = getDefaultSize(0, widthMeasureSpec);
            int h = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(w, h);

            // The side areas get exactly their cached widths and pass the parent's height spec
            // through unchanged.
            leftArea.measure(MeasureSpec.makeMeasureSpec(leftAreaWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            rightArea.measure(MeasureSpec.makeMeasureSpec(rightAreaWidth, MeasureSpec.EXACTLY), heightMeasureSpec);

            // The divisor starts from every child except the two side areas, the indicator
            // included, then drops each of those children that is GONE. With all visible, cnt is 6
            // and the divisor is 4; hiding changTab makes it 3. Math.max keeps the starting value
            // at least 1.
            int tabCount = Math.max(cnt - 2, 1);
            for (int i = 0; i < cnt; i++) {
                View v = getChildAt(i);
                if (!isFixedArea(v)) {
                    if (v.getVisibility() == GONE) {
                        tabCount--;
                    }
                }
            }

            // Worked example: with w 1080, side widths 150 and 130 and a divisor of 4, tabWidth is
            // (1080 - 150 - 130) / 4 = 200.
            tabWidth = (w - leftAreaWidth - rightAreaWidth) / tabCount;
            centerX = w / 2;

            for (int i = 0; i < cnt; i++) {
                View v = getChildAt(i);
                if (!isFixedArea(v)) {
                    // Every non-side child except the last is a tab. A GONE tab is measured at
                    // zero width, while a visible one may take up to tabWidth.
                    if (i < cnt - 1) {
                        if (v.getVisibility() == GONE) {
                            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), heightMeasureSpec);
                        } else {
                            v.measure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
                        }
                    }
                    // The indicator, being the last child, skips the tab branch and is limited to
                    // tabWidth across and the bar's height.
                    if (v == indicator) {
                        v.measure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                    }
                }
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        { //layout
            int parentWidth = r - l;
            int parentHeight = b - t;

            { //left and right area
                // The left area is inset by topMarginLeft and the right area by topMarginRight
                // from the right edge. Both span the full height.
                View v = leftArea;
                int w = v.getMeasuredWidth();
                v.layout(topMarginLeft, 0, topMarginLeft + w, parentHeight);

                v = rightArea;
                w = v.getMeasuredWidth();
                v.layout(parentWidth - w - topMarginRight, 0, parentWidth - topMarginRight, parentHeight);
            }

            int cnt = getChildCount();

            for (int i = 0; i < cnt; i++) {
                View v = getChildAt(i);
                if (!isFixedArea(v)) {
                    int w = v.getMeasuredWidth();
                    int h = v.getMeasuredHeight();

                    if (i < cnt - 1) { //child
                        // childLeft is the tab's left edge before the margin is added. The
                        // three tabs sit side by side, each w + itemMargin wide,
                        // with the child at index cnt-3 (kanTab) centred on centerX. With centerX
                        // 540, w 100 and itemMargin 20, this gives tingTab 360..480, kanTab
                        // 480..600 and changTab 600..720. The spacing assumes all three tabs
                        // measure the same width.
                        int childLeft = centerX + w / 2 + (i + 2 - cnt) * w + (i + 3 - cnt) * itemMargin;
                        // The tab's own bounds, and so its click area, reach half of itemMargin
                        // beyond the tab on each side, leaving no gap between neighbours when
                        // itemMargin is even.
                        v.layout(childLeft - itemMargin / 2, 0, childLeft + w + itemMargin / 2, parentHeight);
                    }

                    // The indicator is positioned only on the first layout after a tab has been
                    // selected, and later moves rely on translationX. tingTab is child 2, so it
                    // has already been laid out earlier in this same pass and its left edge and
                    // width are current.
                    if (v == indicator && !indicatorInit && null != selectedTab) {

                        indicatorInit = true;

                        // Centres the indicator under tingTab. With tingTab at 360..480 (width
                        // 120), an indicator 40 wide and indicatorOffset 0, childLeft is 360 +
                        // (120 - 40) / 2 = 400.
                        int childLeft = tingTab.getLeft() + (tingTab.getWidth() - w) / 2 - indicatorOffset;
                        if (DebugLog.enabled) {
                            DebugLog.log("MainTopLayou", "childLeft: " + (childLeft - indicatorOffset));
                        }
                        v.layout(childLeft, parentHeight - h, childLeft + w, parentHeight);
                        // Moves the indicator from tingTab over to the selected tab. With tingTab
                        // at left 360 and kanTab at left 480, selecting kanTab gives a translation
                        // of 120.
                        v.setTranslationX(selectedTab.getLeft() - tingTab.getLeft());
                    }
                }
            }

        }
    }

    private boolean isFixedArea(View v) {
        return v == leftArea || v == rightArea;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showLine)
            return;

        // Loaded lazily on the first draw with the line enabled, then reused.
        if (lineDrawable == null) {
            lineDrawable = SkinEngine.getInstance().getDrawable("skin_line", ResourceIds.DrawableRes2.skin_line);
        }
        // The line spans the full width at its intrinsic height, flush with the bottom. It is
        // drawn after the children, so it lies over them.
        lineDrawable.setBounds(0, getMeasuredHeight() - lineDrawable.getIntrinsicHeight(), getMeasuredWidth(),
                getMeasuredHeight());
        lineDrawable.draw(canvas);
    }

    /**
     * Only 0, 1 and 2 map to a tab. Any other index leaves selectedTab unchanged but still clears
     * the selected state of all three tabs. This method neither moves the indicator nor requests a
     * layout.
     */
    public void setSelectTab(int index) {
        if (index == 0) {
            selectedTab = tingTab;
        } else if (index == 1) {
            selectedTab = kanTab;
        } else if (index == 2) {
            selectedTab = changTab;
        }

        tingTab.setSelected(index == 0);
        kanTab.setSelected(1 == index);
        changTab.setSelected(2 == index);
    }


    @Override
    public void applySkin() {
        leftHolder.refreshSkin();
        rightHolder.refreshSkin();
        tingTab.updateSkin();
        kanTab.updateSkin();
        changTab.updateSkin();
        indicator.setImageDrawable(SkinEngine.getInstance().getDrawable("skin_kg_navigation_tab_underline", ResourceIds.DrawableRes2.skin_kg_navigation_tab_underline));
        if (showLine)
            lineDrawable = SkinEngine.getInstance().getDrawable("skin_line", ResourceIds.DrawableRes2.skin_line);

    }

    /**
     * Builds a FrameLayout with the menu icon centred and a 12dp VIP badge, hidden at first,
     * pinned to the bottom-right corner. The badge is added second, so it draws over the icon.
     */
    private static class LeftArea {
        FrameLayout container;
        ImageView menuIcon;
        ImageView vipBadge;
        Resources resources;

        public LeftArea(Context context, Resources res) {
            resources = res;
            container = new FrameLayout(context);
            container.setBackgroundResource(ResourceIds.DrawableRes2.skin_background_borderless_ripple);

            menuIcon = new ImageView(context);

            menuIcon.setImageResource(ResourceIds.DrawableRes2.skin_kg_navigation_left_top_menu_selector);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            menuIcon.setLayoutParams(params);

            vipBadge = new ImageView(context);
            vipBadge.setVisibility(View.GONE);
            FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(
                    DisplayUtils.dpToPx(context, 12.0F), DisplayUtils.dpToPx(context, 12.0F));
            starParams.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
            vipBadge.setLayoutParams(starParams);

            container.addView(menuIcon);
            container.addView(vipBadge);
        }

        public View getView() {
            return container;
        }

        /**
         * Read from resources on each call. The constructor of MainTopBar calls it once and caches
         * the result.
         */
        public int getAreaWidth() {
            return resources.getDimensionPixelOffset(ResourceIds.DimenIds.listen_slider_header_size);
        }

        public void refreshSkin() {
            menuIcon.setImageDrawable(SkinEngine.getInstance().getDrawable("skin_kg_navigation_left_top_menu_selector", ResourceIds.DrawableRes2.skin_kg_navigation_left_top_menu_selector));
        }
    }

    /**
     * Builds a FrameLayout holding the search icon, centred at full height. The follow view is
     * added to the same container only when first asked for.
     */
    private static class RightArea {
        FrameLayout container;
        ImageView searchIcon;

        private FollowHolder followHolder;
        Context context;
        Resources resources;

        public RightArea(Context context, Resources resources) {
            this.context = context;
            this.resources = resources;

            container = new FrameLayout(context);
            container.setBackgroundResource(ResourceIds.DrawableRes2.skin_background_borderless_ripple);
            searchIcon = new ImageView(context);
            searchIcon.setId(ResourceIds.Id.comm_msg_icon);
            searchIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            searchIcon.setImageResource(ResourceIds.DrawableRes2.skin_comm_ic_main_top_search);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            searchIcon.setLayoutParams(params);

            container.addView(searchIcon);
        }

        /**
         * 首次使用时创建关注按钮和提示点
         */
        public void ensureFollowView() {
            // Calls after the first return at once. The new root starts GONE, so it stays hidden
            // until a caller makes it visible. It is added after the search icon and so draws over
            // it.
            if (followHolder == null) {
                FrameLayout root = new FrameLayout(context);
                root.setVisibility(View.GONE);
                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                rootParams.gravity = Gravity.CENTER;
                root.setLayoutParams(rootParams);

                ImageButton content = new ImageButton(context);
                content.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The button is not clickable, so a tap is left to the container, whose listener
                // reports it as a right-area click.
                content.setClickable(false);
                content.setBackgroundColor(resources.getColor(ResourceIds.ColorIds.transparent));
                content.setImageResource(ResourceIds.DrawableRes2.skin_comm_ic_main_top_follow);
                int margin = DisplayUtils.dpToPx(context, 4.0F);
                FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                contentParams.gravity = Gravity.CENTER;
                contentParams.topMargin = margin;
                contentParams.bottomMargin = margin;
                content.setLayoutParams(contentParams);
                TipDotView dot = new TipDotView(context);
                dot.setTextColor(resources.getColor(ResourceIds.ColorIds.white));
                dot.setTextSize(resources.getDimension(ResourceIds.DimenIds.v8_red_dot_number_size));
                dot.setDotColor(resources.getColor(android.R.color.holo_red_light));
                FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                dotParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                dot.setLayoutParams(dotParams);

                root.addView(content);
                root.addView(dot);

                followHolder = new FollowHolder();
                followHolder.root = root;
                followHolder.followButton = content;
                followHolder.followDot = dot;

                container.addView(followHolder.root);
            }
        }

        public View getView() {
            return container;
        }

        /**
         * Fetching the holder builds the follow view if it does not exist yet, which adds the
         * hidden view to the bar.
         */
        public FollowHolder getFollowHolder() {
            ensureFollowView();
            return followHolder;
        }

        public int getAreaWidth() {
            return resources.getDimensionPixelOffset(ResourceIds.DimenIds.comm_main_top_right_width);
        }

        /**
         * The follow icon is reskinned only if the follow view has already been built.
         */
        public void refreshSkin() {
            searchIcon.setImageDrawable(SkinEngine.getInstance().getDrawable("skin_comm_ic_main_top_search", ResourceIds.DrawableRes2.skin_comm_ic_main_top_search));
            if (followHolder != null) {
                followHolder.followButton.setImageDrawable(SkinEngine.getInstance().getDrawable("skin_comm_ic_main_top_follow", ResourceIds.DrawableRes2.skin_comm_ic_main_top_follow));
            }
        }
    }

    /**
     * Plain holder for the follow view: its root, which is GONE at first, the non-clickable
     * button, and the tip dot at its bottom-right corner.
     */
    public static class FollowHolder {
        public ViewGroup root;
        public ImageButton followButton;
        public TipDotView followDot;
    }

    public interface TopBarCallback {
        /**
         * 左边区域点击事件
         */
        public void onLeftAreaClick(View v);

        /**
         * 右边区域点击事件
         */
        public void onRightAreaClick(View v);

        /**
         * 听tab
         */
        public void onTingTabClick(View v);

        /**
         * 看tab
         */
        public void onKanTabClick(View v);

        /**
         * 唱tab
         */
        public void onChangTabClick(View v);

    }

    /**
     * Fades only the menu icon and the badge; the left area's ripple background keeps its full
     * opacity.
     */
    public void setHeaderAlpha(float alpha) {
        leftHolder.menuIcon.setAlpha(alpha);
        leftHolder.vipBadge.setAlpha(alpha);
    }

}

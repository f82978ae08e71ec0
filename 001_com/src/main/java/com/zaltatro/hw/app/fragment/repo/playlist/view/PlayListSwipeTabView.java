/*
 * Tab bar for playlist pages built on SwipeTabView. addTab adds one TextView per tab, all sharing
 * the tab_title id, so the loops in onTabSelected and updateSkin can find each label. Selection
 * enlarges and bolds the chosen label and dims the others. updateSkin reapplies only colours and
 * alpha after a skin change. legacyStyle switches both paths between fixed white and skin colours,
 * and tabPadding optionally overrides the horizontal padding.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class PlayListSwipeTabView extends SwipeTabView {

    /**
     * 0 keeps the 14.5dp padding set in addTab. Any other value replaces the left and right
     * padding of every label on the next selection.
     */
    private int tabPadding;
    /**
     * When true, labels and indicator are white and unselected labels use alpha 0.7. Otherwise
     * they use skin colours with alpha 0.5.
     */
    private boolean legacyStyle;

    public PlayListSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayListSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void addTab(TabItem tab) {
        TextView textTab = new TextView(getContext());
        textTab.setIncludeFontPadding(false);
        // The shared id lets updateTabSelection and refreshSkin find each tab's TextView.
        textTab.setId(R.id.tab_title);
        textTab.setOnClickListener(tabClickListener);
        textTab.setText(tab.title);
        textTab.setPadding(DisplayUtils.dip2px(14.5f), 0, DisplayUtils.dip2px(14.5f), 0);
        textTab.setTag(tab.getIndex());
        textTab.setGravity(Gravity.CENTER);
        // Each label wraps its text width but fills the bar height, so centre gravity places the
        // text in the middle of the full-height slot.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.addView(textTab, lp);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setBottomLineVisible(false);
        setAutoSetBg(false);
        // Transparent background, set after auto background is turned off so the base class does
        // not paint its own.
        setBackgroundColor(0);
        setTabIndicatorColor(this.legacyStyle ? Color.WHITE : SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        setIndicatorWidth(DisplayUtils.dip2px(22.0f));
        tabContainer.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onTabSelected(int position) {
        super.onTabSelected(position);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tab = tabContainer.getChildAt(i);
            TextView textView = tab.findViewById(R.id.tab_title);
            // Example with four tabs and position 2: label 2 becomes 15sp bold, and labels 0, 1
            // and 3 become 13sp normal.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == position ? 15 : 13);
            textView.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));
            if (this.legacyStyle) {
                textView.setTextColor(Color.WHITE);
                textView.setAlpha(i == position ? 1 : 0.7f);
            } else {
                textView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                // This branch compares with getCurrentItem() rather than position. The opaque
                // label therefore follows whatever item the base class reports after
                // super.onTabSelected.
                textView.setAlpha(i == getCurrentItem() ? 1 : 0.5f);
            }
            textView.setBackgroundColor(0);
            // Padding is reapplied only when it differs, because setPadding requests a new layout
            // on every call.
            if (tabPadding != 0 && textView.getPaddingLeft() != tabPadding) {
                textView.setPadding(tabPadding, 0, tabPadding, 0);
            }
        }
    }

    @Override
    public void updateSkin() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tab = tabContainer.getChildAt(i);
            TextView textView = tab.findViewById(R.id.tab_title);
            if (this.legacyStyle) {
                textView.setTextColor(Color.WHITE);
                textView.setAlpha(i == getCurrentItem() ? 1 : 0.7f);
            } else {
                textView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                textView.setAlpha(i == getCurrentItem() ? 1 : 0.5f);
            }
        }
        setTabIndicatorColor(this.legacyStyle ? Color.WHITE : SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        invalidate();
    }
}

/*
 * A SwipeTabView that reports each layout pass to an optional listener. It also has a category
 * mode, in which tab items come from a layout the caller supplies and the first tab's text gets
 * extra left margin. Selecting a tab restyles every tab's title text. setmIsInCategory and
 * setCateSwipeId need to be called before items are built, because getItemView reads them at that
 * time.
 */
package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 监听容器变化的tabView
 * 负责定义item的样式
 */
public class SwipeMonitorLayoutTabView extends SwipeTabView {
    private LayoutChangeListener layoutChangeListener;
    private boolean inCategory;
    private int cateLayoutId;

    public SwipeMonitorLayoutTabView(Context context) {
        super(context);
    }

    public SwipeMonitorLayoutTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMonitorLayoutTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The listener runs after the superclass has laid out the children, so it sees their final
        // positions.
        if (layoutChangeListener != null) {
            layoutChangeListener.onLayoutChanged(changed, l, t, r, b);
        }
    }

    /**
     * 布局变化后回调接口
     */
    public void setLayoutChangeListener(LayoutChangeListener layoutChangeListener) {
        this.layoutChangeListener = layoutChangeListener;
    }

    @Override
    protected View getItemView() {
        if (!inCategory) {
            return super.getItemView();
        }
        // Inflating with a null root means the root layout params of the inflated layout are not
        // applied. cateLayoutId must name a valid layout whenever category mode is on.
        return LayoutInflater.from(getContext()).inflate(cateLayoutId, null);
    }

    @Override
    protected void onTabSelected(int selectedTab) {
        // 设置当前tab选中状态
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View v = tabContainer.getChildAt(i);
            TextView tabTextView = (TextView) v.findViewById(ResourceIds.Id.tab_title);
            tabTextView.setSelected(i == selectedTab);
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == selectedTab ? 18 : 17);
            tabTextView.setTextColor(i == selectedTab ? getResources().getColor(ResourceIds.ColorIds.white) : getResources().getColor(ResourceIds.ColorIds.white_40alpha));
            tabTextView.setContentDescription(i == selectedTab ? tabTextView.getText().toString() + "" : tabTextView.getText().toString());
            tabTextView.getPaint().setFakeBoldText(i == selectedTab);
        }

        // Passing -1 deselects every tab but leaves the indicator's visibility unchanged.
        if (selectedTab > -1) {
            // 显示tab的选中框
            setTabIndicatorVisible(true);
        }
    }


    @Override
    public void adjustFirstTabMargin() {
        super.adjustFirstTabMargin();
        if (inCategory) {
            View content = tabContainer.getChildAt(0);
            if (content instanceof RelativeLayout) {
                View textView = ((RelativeLayout) content).getChildAt(0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                // The margin is increased rather than set, so each call adds another 5dp.
                layoutParams.leftMargin += DisplayUtils.dip2px(5f);
                textView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setmIsInCategory(boolean isInCategory) {
        inCategory = isInCategory;
    }

    public void setCateSwipeId(int layoutId) {
        cateLayoutId = layoutId;
    }

    public interface LayoutChangeListener {
        void onLayoutChanged(boolean b, int left, int top, int right, int bottom);
    }
}

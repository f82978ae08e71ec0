/*
 * Category tab bar built on SwipeTabView: addTab puts one padded TextView per tab into
 * tabContainer, and setupViews hides the bottom line, clears the background and sets a 22dp
 * indicator. onTabSelected restyles every child so the selected tab is 20sp bold and the others
 * 17sp, normal weight and faded. updateSkin reapplies only colors and alpha after a skin change.
 * whiteTheme switches text and indicator to white in place of SkinEngine colors.
 */
package com.zaltatro.hw.app.fragment.record.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 录音分类 tab，选中项加粗放大
 */
public class RecordCategorySwipeTabView extends SwipeTabView {
    public RecordCategorySwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordCategorySwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each tab is a plain TextView with id tab_title, which updateTabSelection and refreshSkin look up.
     * Its tag holds the tab index, and clicks go to the shared tabClickListener.
     */
    @Override
    protected void addTab(TabItem tab) {
        TextView textView = new TextView(getContext());
        textView.setIncludeFontPadding(false);
        textView.setId(R.id.tab_title);
        textView.setOnClickListener(tabClickListener);
        textView.setText(tab.title);
        // 14.5dp on each side; onTabSelected swaps this for tabPadding when that is non-zero.
        textView.setPadding(DisplayUtils.dip2px(14.5f),0,DisplayUtils.dip2px(14.5f),0);
        textView.setTag(tab.getIndex());
        textView.setGravity(Gravity.CENTER);
        // Wrap width with full height, so each tab spans the bar's height and its text is centered
        // within it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabContainer.addView(textView, layoutParams);
    }


    /**
     * When true, text and indicator are white and unselected tabs use alpha 0.7, instead of skin
     * colors with alpha 0.4.
     */
    private boolean whiteTheme;

    /**
     * Zero keeps the 14.5dp padding set in addTab.
     */
    private int tabPadding;


    @Override
    protected void setupViews() {
        super.setupViews();
        setBottomLineVisible(false);
        setAutoSetBg(false);
        setBackgroundColor(Color.TRANSPARENT);
        // The indicator color is read once here; updateSkin reads it again after a skin change.
        setTabIndicatorColor(whiteTheme ? Color.WHITE : SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        setIndicatorWidth(DisplayUtils.dip2px(22.0F));
        tabContainer.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onTabSelected(int selectedIndex) {
        super.onTabSelected(selectedIndex);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // Each child is the TextView itself, so findViewById on it returns that same view.
            TextView textView = (TextView) tabContainer.getChildAt(i)
                    .findViewById(R.id.tab_title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,i==selectedIndex? 20 : 17);
            textView.setTypeface( Typeface.defaultFromStyle(i==selectedIndex?Typeface.BOLD:Typeface.NORMAL ));
            if(whiteTheme){
                textView.setTextColor(Color.WHITE);
                textView.setAlpha(i == selectedIndex ? 1f : 0.7f);
            }else{
                textView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                // The skin branch fades by getCurrentItem() while the white branch uses
                // selectedIndex; the two agree only once the current item matches the selection.
                textView.setAlpha(i == getCurrentItem() ? 1.0f : 0.4f);
            }
            textView.setBackgroundColor(Color.TRANSPARENT);
            // Padding is set only when it differs, since each setPadding call requests a new
            // layout.
            if (tabPadding != 0 && textView.getPaddingLeft() != tabPadding) {
                textView.setPadding(tabPadding, 0, tabPadding, 0);
            }
        }
    }

    @Override
    public void updateSkin() {
        // Size and typeface stay as the last onTabSelected left them; only color and alpha follow
        // the new skin.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView textView = (TextView) tabContainer.getChildAt(i)
                    .findViewById(R.id.tab_title);
            if(whiteTheme){
                textView.setTextColor(Color.WHITE);
                textView.setAlpha(i == getCurrentItem() ? 1.0f : 0.7f);
            }else{
                textView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                textView.setAlpha(i == getCurrentItem() ? 1.0f : 0.4f);
            }
        }
        setTabIndicatorColor(whiteTheme ? Color.WHITE : SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        // Redraws so the indicator shows its new color.
        invalidate();
    }


}

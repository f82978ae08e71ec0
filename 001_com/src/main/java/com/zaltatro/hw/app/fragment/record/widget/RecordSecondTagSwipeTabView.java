/*
 * Second-level tag bar built on SwipeTabView, with fixed 85dp by 30dp text cells that are all 12sp
 * and normal weight. onTabSelected gives the selected tab its own text color and background
 * drawable. It paints the rest in the skin's primary text color on a transparent background and
 * fades unselected tabs to 0.4. updateSkin is empty, so skin colors are picked up only on the next
 * selection.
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
 * 录音二级标签 tab，选中项使用单独的背景
 */
public class RecordSecondTagSwipeTabView extends SwipeTabView {
    public RecordSecondTagSwipeTabView(Context context) {
        super(context);
    }

    public RecordSecondTagSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordSecondTagSwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addTab(TabItem tab) {
        TextView textView = new TextView(getContext());
        textView.setIncludeFontPadding(false);
        textView.setId(R.id.tab_title);
        textView.setOnClickListener(tabClickListener);
        textView.setText(tab.title);
        textView.setTag(tab.getIndex());
        textView.setGravity(Gravity.CENTER);
        // Every tab gets the same fixed size, whatever the length of its title.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DisplayUtils.dip2px(85.0F), DisplayUtils.dip2px(30.0F));
        tabContainer.addView(textView, layoutParams);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The bottom line and the indicator keep their SwipeTabView defaults here.
        setAutoSetBg(false);
        setBackgroundColor(Color.TRANSPARENT);
        tabContainer.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onTabSelected(int selectedIndex) {
        super.onTabSelected(selectedIndex);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView textView = (TextView) tabContainer.getChildAt(i)
                    .findViewById(R.id.tab_title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            textView.setTypeface( Typeface.defaultFromStyle(Typeface.NORMAL));
            // The selected color comes from a resource; the others come from the skin at the
            // moment of selection.
            textView.setTextColor(i==selectedIndex? getResources().getColor(R.color.viper_record_second_tag_select_color):
                    SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            // Alpha follows getCurrentItem(), while color and background follow selectedIndex.
            textView.setAlpha(i == getCurrentItem() ? 1.0f : 0.4f);
            if (i == selectedIndex){
                textView.setBackground(getResources().getDrawable(R.drawable.viper_record_third_tag_select_bg));
            }else {
                // Clears the drawable left on a tab that was selected before.
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void updateSkin() {
    }


}

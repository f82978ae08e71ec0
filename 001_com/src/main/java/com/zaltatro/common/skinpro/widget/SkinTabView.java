package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

import java.util.List;

/**
 * A row of equal-width text tabs in the skin's colours: the selected tab in the skin's tab colour,
 * the others in its secondary text colour. A tap selects the tab and tells the listener.
 */
public class SkinTabView extends LinearLayout implements SkinAware {

    /** Told the index of the tab that was selected by a tap. */
    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private OnTabSelectedListener listener;
    private int currentItem;

    public SkinTabView(Context context) {
        this(context, null);
    }

    public SkinTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** One tab per title. */
    public void setTabArray(List<? extends CharSequence> titles) {
        removeAllViews();
        if (titles != null) {
            for (CharSequence title : titles) {
                addTab(title);
            }
        }
        selectTab(Math.min(currentItem, Math.max(0, getChildCount() - 1)));
    }

    /** One tab per string resource. */
    public void setTabArrays(List<Integer> titleResIds) {
        removeAllViews();
        if (titleResIds != null) {
            for (Integer resId : titleResIds) {
                addTab(getContext().getText(resId));
            }
        }
        selectTab(Math.min(currentItem, Math.max(0, getChildCount() - 1)));
    }

    /** Shows the tab at index as selected, without telling the listener. */
    public void setCurrentItem(int index) {
        selectTab(index);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void addTab(CharSequence title) {
        final TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setSingleLine(true);
        final int index = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
                if (listener != null) {
                    listener.onTabSelected(index);
                }
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void selectTab(int index) {
        currentItem = index;
        int selected = SkinEngine.getInstance().getColorByType(SkinColorType.TAB);
        int normal = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == index);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == index ? selected : normal);
            }
        }
    }

    @Override
    public void applySkin() {
        selectTab(currentItem);
    }
}

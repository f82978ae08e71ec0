/*
 * Makes a swipe tab view whose tab items come from a specific layout, overriding only how each
 * item view is built.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.viper.R;

public class HiFiMainFragmentTabView extends SwipeTabView {
    public HiFiMainFragmentTabView(Context context) {
        super(context);
    }

    public HiFiMainFragmentTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HiFiMainFragmentTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getItemView() {
        // Each call inflates a new view; with a null parent, the layout's root layout parameters
        // are not applied.
        return LayoutInflater.from(getContext()).inflate(R.layout.hw_hifi_main_fragment_tab_item,null);
    }

}

/*
 * Swipe tab strip for the player page that supplies its own item layout and restyles every tab
 * title whenever the selection changes. The selected title becomes white and larger, and all the
 * others become translucent and smaller.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class PlayerSwipeTabView extends SwipeTabView {
    public PlayerSwipeTabView(Context context) {
        super(context);
    }

    public PlayerSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getItemView() {
        // With a null root, the layout_ attributes on the item's XML root are ignored and the view
        // is returned unattached.
        return LayoutInflater.from(getContext()).inflate(R.layout.viper_player_page_swipe_tabview_item, null);
    }

    @Override
    protected void onTabSelected(int position) {
        super.onTabSelected(position);
        // Each child of tabContainer is assumed to hold a TextView with id tab_title; the cast
        // fails otherwise.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tv = (TextView) tabContainer.getChildAt(i).findViewById(R.id.tab_title);
            // The ARGB value 7f over white gives the unselected titles about 50% opacity.
            int colorId = Color.parseColor("#7fffffff");
            float textSize = getResources().getDimensionPixelSize(R.dimen.d1_textsize_28px);
            if (i == position) {
                colorId = Color.WHITE;
                textSize = getResources().getDimensionPixelSize(R.dimen.d1_textsize_30px);
            }
            tv.setTextColor(colorId);
            // The size is read in pixels, converted to sp and set in sp units, which round-trips
            // it to the same on-screen size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.px2sp(getContext(), textSize));
            // The indicator colour does not depend on i, so every pass through the loop sets the
            // same value.
            setTabIndicatorColor(getContext().getResources().getColor(R.color.viper_player_quality_dialog_text_select_color));
        }
    }
}

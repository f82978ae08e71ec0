/*
 * Shows a tab whose content switches between a text title and an icon: the layout is inflated into
 * the view itself, setTitleAndIcon fills both children, and applyFsState makes exactly one of them
 * visible. When isFsPage is true, only the icon shows. Otherwise, only the title shows.
 */
package com.zaltatro.hw.app.fragment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.swipeTab.TabView;
import com.zaltatro.viper.R;

public class RecTabView extends TabView {

    private TextView titleView;
    private ImageView selectedIcon;

    public RecTabView(Context context) {
        super(context);
        initView();
    }

    public RecTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this. That binds both child fields before any setter can run.
     * Inflating with this view as parent attaches the layout's views directly under the tab.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.hw_viper_rec_tab_layout, this);
        titleView = findViewById(R.id.tv_tab_title);
        selectedIcon = findViewById(R.id.iv_tab_selected);
    }

    public void setTitleAndIcon(CharSequence title, int iconResId) {
        titleView.setText(title);
        selectedIcon.setImageResource(iconResId);
    }
    /**
     * The cast requires the icon's parent in the inflated layout to be a FrameLayout. Setting the
     * params again is what makes the new size take effect on the next layout pass.
     */
    public void setIconSize(int widthPx, int heightPx) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selectedIcon.getLayoutParams();
        lp.width = widthPx;
        lp.height = heightPx;
        selectedIcon.setLayoutParams(lp);
    }


    /**
     * The two branches always set opposite visibilities, so the title and the icon never show
     * together.
     */
    @Override
    protected void applyFsState(boolean isFsPage) {
        if (isFsPage) {
            titleView.setVisibility(GONE);
            selectedIcon.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(VISIBLE);
            selectedIcon.setVisibility(GONE);
        }
    }
}

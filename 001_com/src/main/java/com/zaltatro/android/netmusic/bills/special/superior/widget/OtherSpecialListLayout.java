/*
 * Closable panel listing other albums. It inflates its layout, forwards close-button clicks to an
 * IconClickListener, and sizes its list from the screen width. getLayoutHeight returns a height
 * shrunk by the same amount that the computed item width falls below its maximum.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 其他专辑列表Layout
 */
public class OtherSpecialListLayout extends FrameLayout {

    private String source;
    private View closeButton;

    private int listHeight;
    private int iconSizePx;
    private int iconSizeDp = 15;

    private int screenWidth;

    private boolean enabled = true;
    private IconClickListener iconClickListener;
    private Context context;
    private int itemWidth;

    public void setSource(String source) {
        this.source = source;
    }

    public OtherSpecialListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Stored before initSizes runs, because initSizes reads this field.
        this.context = context;
        initSizes();
        initViews(context);
    }

    private void initSizes() {
        listHeight = context.getResources().getDimensionPixelOffset(R.dimen.kg_special_header_other_special_list_height);
        iconSizePx = DisplayUtils.dip2px(context, iconSizeDp);
        screenWidth = DisplayUtils.getScreenWidth(context);
        int maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.hw_172px_height);
        // Leaves room for four icons and fits 3.2 items across, capped at maxWidth. With a 1080px
        // screen and 45px icons, (1080 - 180) / 3.2 = 281.25, truncated to 281. listHeight then
        // drops by maxWidth minus itemWidth, or stays unchanged when the cap applies.
        itemWidth = Math.min((int) ((float) (screenWidth - 4 * iconSizePx) / 3.2f), maxWidth);
        // 列表高度随条目宽度缩小
        listHeight -= (maxWidth - itemWidth);

    }

    public void setOnIconClickListener(IconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kg_special_list_other_special_layout, this, true);
        closeButton = findViewById(R.id.kg_special_other_special_close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a click on the close button is ignored.
                if (iconClickListener != null) {
                    iconClickListener.onIconClick();
                }
            }
        });
        initExtra();
    }

    public int getLayoutHeight() {
        return listHeight;
    }


    public interface IconClickListener {
        void onIconClick();
    }

    private void initExtra() {
    }
}

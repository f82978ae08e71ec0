package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * One search history chip: the keyword, and a remove button shown only in edit mode. The text
 * view carries the keyword as its tag; the remove button (id btn_delete_history) carries the pair
 * of this chip and its keyword.
 */
public class HistoryItemLayout extends LinearLayout {
    private final SkinBasicTransText textView;
    private final ImageView deleteBtn;

    public HistoryItemLayout(Context context, String keyword) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(context, 24.0F));
        params.rightMargin = DisplayUtils.dip2px(context, 10.0F);
        params.bottomMargin = DisplayUtils.dip2px(context, 10.0F);
        setLayoutParams(params);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.common_corner_radius_9_0));
        background.setColor(getResources().getColor(R.color.viper_search_history_item_bg));
        setBackground(background);

        int padding = DisplayUtils.dip2px(context, 10.0F);
        textView = new SkinBasicTransText(context);
        textView.setText(keyword);
        textView.setTag(keyword);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(padding, 0, padding, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        deleteBtn = new ImageView(context);
        deleteBtn.setId(R.id.btn_delete_history);
        deleteBtn.setImageResource(R.drawable.ic_common_title_bar_close);
        deleteBtn.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        deleteBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteBtn.setTag(new Pair<View, String>(this, keyword));
        deleteBtn.setVisibility(GONE);
        int size = DisplayUtils.dip2px(context, 24.0F);
        addView(deleteBtn, new LayoutParams(size, size));
    }

    public SkinBasicTransText getTextView() {
        return textView;
    }

    public View getDeleteBtn() {
        return deleteBtn;
    }
}

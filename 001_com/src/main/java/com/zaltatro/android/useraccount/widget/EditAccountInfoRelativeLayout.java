package com.zaltatro.android.useraccount.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One row of the account settings page: an icon, a title, the row's value (the bound account,
 * number or address, or "未绑定" when there is none) and a "new account" tip. A row of type 1
 * (the account itself) has no arrow: it opens no editing page.
 */
public class EditAccountInfoRelativeLayout extends RelativeLayout {
    /** The tappable row. */
    protected View contentView;
    protected ImageView iconView;
    protected TextView titleText;
    protected TextView valueText;
    protected TextView registerTip;
    protected TextView arrowView;

    public EditAccountInfoRelativeLayout(Context context) {
        this(context, null);
    }

    public EditAccountInfoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        titleText = new TextView(context);
        registerTip = new TextView(context);
        registerTip.setText("新账号");
        registerTip.setVisibility(View.GONE);
        valueText = new TextView(context);
        valueText.setGravity(Gravity.END);
        arrowView = new TextView(context);
        arrowView.setText(">");
        row.addView(iconView);
        row.addView(titleText);
        row.addView(registerTip);
        row.addView(valueText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(arrowView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentView = row;
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    /** Shows the picture at url, with resId until it has loaded or if it fails. */
    public void setIconAndImage(int resId, String url) {
        iconView.setImageResource(resId);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).placeholder(resId).error(resId).into(iconView);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * type 1 is the account the user logged in with (not editable); hasValue false shows the row
     * as not bound.
     */
    public void updateState(int type, boolean hasValue, String value) {
        if (hasValue) {
            valueText.setText(value == null ? "" : value);
        } else {
            valueText.setText("未绑定");
        }
        arrowView.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
    }
}

package com.zaltatro.android.app.eq.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

/**
 * Offers the player page's user a sound effect: its icon, title and text, and a button that hands
 * the effect to the listener.
 */
public class EqEffectDialog extends Dialog {

    public interface OnEffectClickListener {
        void onEffectClick(int id, String name, int type, String extra);
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView descView;
    private final ImageLoader imageLoader;
    private OnEffectClickListener listener;

    private int id;
    private String name;
    private int type;
    private String extra;

    public EqEffectDialog(Context context) {
        super(context);
        imageLoader = new ImageLoader(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        int size = pad * 4;
        root.addView(iconView, new LinearLayout.LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        descView = new TextView(context);
        descView.setGravity(Gravity.CENTER);
        root.addView(descView);
        TextView useButton = new TextView(context);
        useButton.setText(R.string.eq_setting_title);
        useButton.setGravity(Gravity.CENTER);
        useButton.setPadding(pad, pad / 2, pad, pad / 2);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onEffectClick(id, name, type, extra);
                }
            }
        });
        root.addView(useButton);
        setContentView(root);
    }

    public void setListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    public void setData(int id, String name, String icon, int type, String title, String extra, String desc) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.extra = extra;
        titleView.setText(TextUtils.isEmpty(title) ? name : title);
        descView.setText(desc);
        descView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        iconView.setImageDrawable(null);
        iconView.setTag(icon);
        if (!TextUtils.isEmpty(icon)) {
            final String requestedIcon = icon;
            Bitmap cached = imageLoader.loadBitmap(icon, CommonConstants.IMAGE_DIR + StringUtils.toFileName(icon),
                    new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap result, String imageUrl) {
                            if (requestedIcon.equals(iconView.getTag())) {
                                iconView.setImageBitmap(result);
                            }
                        }
                    });
            if (cached != null) {
                iconView.setImageBitmap(cached);
            }
        }
    }
}

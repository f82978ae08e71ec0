/*
 * Popup that shows a tip image centred above an anchor view. It closes when the image is tapped,
 * or on an outside touch since it is outside-touchable with a background set. The content is
 * measured once in the constructor so showAboveAnchor can place the window before it is laid out.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.viper.R;

public class TipsPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private ImageView tipsImage;
    private int popupHeight;
    private int popupWidth;

    public TipsPopupWindow(final Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.import_list_tips_popup_window_layout, null);
        tipsImage = contentView.findViewById(R.id.tips_image);
        tipsImage.setOnClickListener(this);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);

        //测量
        contentView.measure(0, 0);
        // Sizes come from measure(0, 0), whose zero specs are UNSPECIFIED, so they are the
        // layout's natural size.
        popupHeight = contentView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();

        // popupWindow的背景设为透明色
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setTipText(final String tips) {

    }

    public void showAboveAnchor(View anchor) {
        // Returns early while the content is already on screen, so a second call does not show it
        // again.
        if (contentView == null || contentView.isShown()) {
            return;
        }
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: anchor at x = 100, width 200, popup width 80 gives x = 100 + 100 - 40 = 160.
        // The y value puts the popup's bottom edge at the anchor's top.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2 - popupWidth / 2,
                location[1] - popupHeight);
        // Records in the settings that the tip was shown, only after showAtLocation has run.
        CommonSettingPrefs.getInstance().setImportListTips(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tips_image) {
            dismiss();
        }
    }

}

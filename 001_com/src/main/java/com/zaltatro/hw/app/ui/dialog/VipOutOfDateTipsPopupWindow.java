/*
 * Shows a small popup tip below an anchor view with the text passed to showTips, and keeps
 * ViperVipOutOfDateChecker.popupPosted in step with it: showing sets the flag, and tapping the tip
 * text clears it and dismisses the popup.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.hw.app.util.ViperVipOutOfDateChecker;
import com.zaltatro.viper.R;

public class VipOutOfDateTipsPopupWindow extends PopupWindow implements View.OnClickListener{
    private View contentView;
    private Context context;

    public VipOutOfDateTipsPopupWindow(Context context) {
        super(context);

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.viper_vip_out_of_date_tips_popup_window_layout, null);
        // On older platform versions a PopupWindow only dismisses on outside touches when it has a
        // background, so an empty drawable is set here.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);

        contentView.findViewById(R.id.viper_vip_out_of_date_popup_window_tips_text).setOnClickListener(this);
    }

    public void showTips(View view, String text) {

        // While the content is already on screen the call does nothing, so repeated calls neither
        // replace the text nor move the popup; both offsets go through DeviceUtils.pxToDp, from
        // 186 and 16.
        if(contentView != null && !contentView.isShown()) {
            ((TextView)contentView.findViewById(R.id.viper_vip_out_of_date_popup_window_tips_text)).setText(text);
            showAsDropDown(view, DeviceUtils.pxToDp(context, 186.0f), DeviceUtils.pxToDp(context, 16.0f));
            ViperVipOutOfDateChecker.popupPosted = true;
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id == R.id.viper_vip_out_of_date_popup_window_tips_text) {

            dismiss();
            ViperVipOutOfDateChecker.popupPosted = false;
        }
    }
}

/*
 * Popup that, when its tip text is tapped, clears the public static shouldShowTips flag and
 * dismisses itself.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.view.View;
import android.widget.PopupWindow;

import com.zaltatro.viper.R;

public class WelfarePopupWindow extends PopupWindow implements View.OnClickListener {
    public static boolean shouldShowTips = false;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.welfare_popup_window_tips_text) {
            shouldShowTips = false;
            dismiss();
        }
    }
}

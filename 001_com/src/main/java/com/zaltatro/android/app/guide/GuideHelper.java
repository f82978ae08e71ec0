package com.zaltatro.android.app.guide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

/**
 * The slide menu's first-run guide: a tip beside its tools entry. Tapping the tip closes it for
 * good (SettingPreferences.hasClickGuideTool); hide() only closes it for now.
 */
public class GuideHelper {

    private final View root;
    private PopupWindow popup;

    public GuideHelper(View root) {
        this.root = root;
    }

    /** Shows the tip once the tools entry is laid out; nothing happens without the entry. */
    public void show() {
        if (root == null || popup != null) {
            return;
        }
        final View anchor = root.findViewById(R.id.kg_listen_slide_menu_tools);
        if (anchor == null) {
            return;
        }
        TextView tip = new TextView(root.getContext());
        tip.setText("点这里打开更多工具");
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xE0333333);
        int pad = (int) (8 * root.getResources().getDisplayMetrics().density);
        tip.setPadding(pad, pad / 2, pad, pad / 2);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingPreferences.getInstance().setHasClickGuideTool(true);
                hide();
            }
        });
        popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (popup != null && anchor.getWindowToken() != null) {
                    popup.showAsDropDown(anchor, anchor.getWidth() / 2, 0, Gravity.START);
                }
            }
        });
    }

    public void hide() {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup = null;
        }
    }
}

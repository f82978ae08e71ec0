package com.zaltatro.hw.app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip bubble that points at a view, such as the player's quality button. Setting the anchor
 * shows the message just below it; a touch outside closes the bubble.
 */
public class HighQualityDialog {
    private final Context context;
    private String message;

    public HighQualityDialog(Context context) {
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAnchor(View anchor) {
        if (context == null || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        TextView tipView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setTextColor(Color.WHITE);
        tipView.setBackgroundColor(Color.argb(204, 0, 0, 0));
        tipView.setText(message);

        PopupWindow popup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}

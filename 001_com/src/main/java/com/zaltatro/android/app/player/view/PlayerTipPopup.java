package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short text tip over the player page, like a toast (the lyric offset, the file size). A tip of
 * type 1 closes itself 2 s after it was shown or its text last changed; other tips stay until
 * dismissed.
 */
public class PlayerTipPopup extends PopupWindow {
    private static final long AUTO_DISMISS_MS = 2000L;

    private final int type;
    private final TextView textView;
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public PlayerTipPopup(Context context, int type) {
        super(context);
        this.type = type;
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        int padH = Math.round(14 * density);
        int padV = Math.round(8 * density);
        textView.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(4 * density);
        textView.setBackground(background);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setTouchable(false);
    }

    public void setText(String text) {
        textView.setText(text);
        scheduleDismiss();
    }

    /** Shows the text at the gravity and offsets (px) in the window of the anchor. */
    public void show(Context context, View anchor, int gravity, int x, int y, String text) {
        textView.setText(text);
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        showAtLocation(anchor, gravity, x, y);
        scheduleDismiss();
    }

    private void scheduleDismiss() {
        if (type != 1) {
            return;
        }
        textView.removeCallbacks(dismissTask);
        textView.postDelayed(dismissTask, AUTO_DISMISS_MS);
    }
}

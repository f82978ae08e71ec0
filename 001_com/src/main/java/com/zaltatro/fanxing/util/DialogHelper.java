/*
 * Builds and shows a two-button custom dialog that is 80% of the display width, with a background
 * cut from the skin by DialogBackgroundHelper. showTextDialog wraps a centered message in a text
 * view and passes it to showCustomDialog. showCustomDialog fills the content area, sets up the
 * buttons from the two labels, and routes clicks to a DialogActionListener, or simply dismisses
 * the dialog when there is no listener.
 */
package com.zaltatro.fanxing.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.SystemUtils;

public class DialogHelper {

    /**
     * Both callbacks receive the dialog, so the listener decides whether to dismiss it; the helper
     * dismisses on its own only when no listener is given.
     */
    public static interface DialogActionListener {
        public void onLeftClick(Dialog dialog);

        public void onRightClick(Dialog dialog);
    }

    /**
     * Returns the shown dialog, or null if any step inside the try block throws.
     */
    public static Dialog showCustomDialog(Context context, View contentView, final String left, final String right,
                                          final DialogActionListener listener) {

        try {
            final Dialog dialog = new Dialog(context, R.style.fx_custom_dialog_style);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.fx_custom_dialog_layout, null, false);
            DialogBackgroundHelper.applyBlurBackground(layout, context);

            LinearLayout content = (LinearLayout) (layout.findViewById(R.id.fx_custom_dialog_content));
            content.removeAllViews();
            content.addView(contentView);

            Button leftBtn = (Button) (layout.findViewById(R.id.fx_custom_dialog_left_btn));
            Button rightBtn = (Button) (layout.findViewById(R.id.fx_custom_dialog_right_btn));

            // The labels are crossed over. The right label goes on leftBtn, and clicking it calls
            // onRightClick. The left label goes on rightBtn, and clicking it calls onLeftClick. An
            // empty or null label hides its button.
            if (!TextUtils.isEmpty(right)) {
                leftBtn.setVisibility(View.VISIBLE);
                leftBtn.setText(right);
            } else {
                leftBtn.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(left)) {
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText(left);
            } else {
                rightBtn.setVisibility(View.GONE);
            }

            // With only a left label, the divider is hidden and the one remaining button gets the
            // single-row background.
            if (!TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
                layout.findViewById(R.id.vertical_div).setVisibility(View.GONE);
                rightBtn.setBackgroundResource(R.drawable.dialog_optionrow_bg);
            }

            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRightClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLeftClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            dialog.setContentView(layout);
            // Touching outside the dialog cancels it without calling either listener callback.
            dialog.setCanceledOnTouchOutside(true);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            int[] hw = SystemUtils.getDisplaySize(context);
            // Width is 80% of the first value from SystemUtils.getDisplaySize, truncated; for
            // example, 1080 gives 864.
            params.width = (int) (hw[0] * 0.8);
            dialog.getWindow().setAttributes(params);

            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Dialog showTextDialog(Context context, String message, final String left, final String right,
                                        final DialogActionListener listener) {
        // Only a null context is checked here. The inflation and text setup below run outside
        // showCustomDialog's try block, so failures in them reach the caller.
        if (context == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.fx_custom_dialog_text_content, null);
        TextView text = (TextView) (content.findViewById(R.id.fx_custom_dialog_text));
        text.setGravity(Gravity.CENTER);
        text.setText(message);

        return showCustomDialog(context, content, left, right, listener);
    }
}

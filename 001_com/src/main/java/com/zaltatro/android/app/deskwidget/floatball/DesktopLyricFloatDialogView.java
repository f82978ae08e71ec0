/*
 * Shows a full-screen, transparent overlay dialog with a title, body text and a confirm button,
 * added directly to the WindowManager. A caller builds the view, sets the texts and an optional
 * ConfirmListener, then calls show. The confirm button, a tap on the background or the back key
 * removes the window, and only the confirm button also calls onConfirm, after the window is gone.
 */
package com.zaltatro.android.app.deskwidget.floatball;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.deskwidget.WindowTypeUtils;
import com.zaltatro.viper.R;

public class DesktopLyricFloatDialogView extends RelativeLayout implements View.OnClickListener {
    private TextView titleText;
    private TextView contentText;
    private TextView confirmButton;
    /**
     * May stay null, in which case a confirm click only closes the dialog.
     */
    private ConfirmListener listener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public DesktopLyricFloatDialogView(Context context) {
        this(context, null);
    }

    public DesktopLyricFloatDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DesktopLyricFloatDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.desktop_lyric_flt_float_dialog, this);
        // Window params cover the whole screen from the top-left corner. FLAG_NOT_FOCUSABLE is not
        // set, so the window can take focus and receive the back key handled in dispatchKeyEvent.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowTypeUtils.getWindowType();
        layoutParams.format = PixelFormat.TRANSPARENT;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        titleText = findViewById(R.id.flt_text_view_dialog_title);
        contentText = findViewById(R.id.flt_text_view_dialog_content);
        confirmButton = findViewById(R.id.flt_button_confirm);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.flt_float_dialog_root_layout).setOnClickListener(this);
        // The card gets a listener so it is clickable and consumes taps. onClick has no branch for
        // it, so a tap inside the card does nothing instead of reaching the root and dismissing.
        findViewById(R.id.flt_float_dialog_content).setOnClickListener(this);
    }

    /**
     * 设置内容
     */
    public void setDialogContent(CharSequence content) {
        contentText.setText(content);
    }

    /**
     * 设置标题
     */
    public void setDialogTitle(CharSequence title) {
        titleText.setText(title);
        // Makes the title visible whenever one is set; if this is not called, the title keeps the
        // visibility from the layout.
        titleText.setVisibility(VISIBLE);
    }

    /**
     * 设置 确认按钮文案
     */
    public void setDialogConfirmText(CharSequence title) {
        confirmButton.setText(title);
    }

    public void setOnFloatDialogClickListener(ConfirmListener onFloatDialogClickListener) {
        listener = onFloatDialogClickListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.flt_button_confirm) {
            // The window is removed before the listener runs, so onConfirm sees the dialog already
            // closed.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (view.getId() == R.id.flt_float_dialog_root_layout) {
            dismiss();
        }
    }

    private void dismiss() {
        try {
            // WindowManager.removeView throws if this view is not attached; the exception is only
            // printed.
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        try {
            // addView can throw, for example when the view is already added or the window type is
            // not permitted; the failure is only printed and the dialog stays hidden.
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key code is checked, not the action, so either a down or an up event of the
        // back key dismisses; the event is still passed to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

}

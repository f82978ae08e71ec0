/*
 * Shows a full-screen, transparent overlay dialog with a title, body text and a confirm button,
 * added directly to the WindowManager. After setting the texts and an optional ConfirmListener,
 * the caller calls show. The confirm button, a background tap or the back key removes the window,
 * and the listener's onConfirm runs only for the confirm button, once the window is removed.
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

public class FloatDialogView extends RelativeLayout implements View.OnClickListener {
    private TextView titleText;
    private TextView contentText;
    private TextView confirmButton;
    /**
     * May stay null; a confirm click then only closes the dialog.
     */
    private ConfirmListener listener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public FloatDialogView(Context context) {
        this(context, null);
    }

    public FloatDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.flt_float_dialog, this);
        // Full-screen params with top-left gravity and no FLAG_NOT_FOCUSABLE, so the window can
        // take focus and get the back key handled in dispatchKeyEvent.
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
        // Making the card clickable lets it consume taps; onClick has no case for its id, so a tap
        // inside the card neither dismisses nor notifies.
        findViewById(R.id.flt_float_dialog_content).setOnClickListener(this);
    }

    /**
     * 设置内容
     */
    public void setDialogContent(CharSequence content){
        contentText.setText(content);
    }


    /**
     * 设置标题
     */
    public void setDialogTitle(CharSequence title){
        titleText.setText(title);
        // Any set title is made visible; if this is never called the title keeps its layout
        // visibility.
        titleText.setVisibility(VISIBLE);
    }

    /**
     * 设置 确认按钮文案
     */
    public void setDialogConfirmText(CharSequence title){
        confirmButton.setText(title);
    }


    public void setOnFloatDialogClickListener(ConfirmListener onFloatDialogClickListener){
        listener = onFloatDialogClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.flt_button_confirm:
                // Removal comes first, so the listener runs with the dialog already gone.
                dismiss();
                if (listener != null){
                    listener.onConfirm();
                }
                break;

            case R.id.flt_float_dialog_root_layout:
                dismiss();
                break;
        }
    }

    private void dismiss() {
        try {
            // WindowManager.removeView throws when this view is not attached; the exception is
            // only printed.
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        try {
            // A failing addView, such as a second add or a window type that is not allowed, is
            // only printed and the dialog stays hidden.
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any back key event, down or up, dismisses; the event is still passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    public interface ConfirmListener{
        void onConfirm();
    }
}

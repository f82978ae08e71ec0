/*
 * Shows a full-screen, transparent overlay dialog with a title, text, confirm button and a preview
 * area that holds either a video surface or a still guide image. show marks the lock video guide
 * as shown in CommonSettingPrefs, adds the window, shrinks the preview on short screens and then
 * displays the still image. The confirm button, a background tap or the back key removes the
 * window, and no listener is notified on confirm.
 */
package com.zaltatro.android.app.deskwidget.floatball;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.deskwidget.WindowTypeUtils;
import com.zaltatro.common.player.kgplayer.KGPlayerWrapper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class FloatVideoDialogView extends RelativeLayout implements View.OnClickListener {
    private TextView titleText;
    private TextView contentText;
    private TextView confirmButton;
    private SurfaceView surfaceView;
    private ImageView defaultImage;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * dismiss stops it only when this field is non-null.
     */
    private KGPlayerWrapper player;
    private View contentView;

    public FloatVideoDialogView(Context context) {
        this(context, null);
    }

    public FloatVideoDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatVideoDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.flt_float_video_dialog, this);
        layoutParams = new WindowManager.LayoutParams();
        // Full-screen params with top-left gravity; FLAG_NOT_FOCUSABLE is not set, so the window
        // can take focus and receive the back key.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowTypeUtils.getWindowType();
        layoutParams.format = PixelFormat.TRANSPARENT;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        contentView = findViewById(R.id.flt_float_dialog_content);
        titleText = findViewById(R.id.flt_text_view_dialog_title);
        contentText = findViewById(R.id.flt_text_view_dialog_content);
        confirmButton = findViewById(R.id.flt_button_confirm);
        surfaceView = findViewById(R.id.surface_view);
        defaultImage = findViewById(R.id.image_view_default);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.flt_float_dialog_root_layout).setOnClickListener(this);
        // The card is made clickable so it consumes taps; onClick has no case for it, so tapping
        // inside the card does not dismiss.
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
        titleText.setVisibility(VISIBLE);
    }

    /**
     * 设置 确认按钮文案
     */
    public void setDialogConfirmText(CharSequence title) {
        confirmButton.setText(title);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm and a background tap both only dismiss; there is no confirm callback.
            case R.id.flt_button_confirm:
                dismiss();
                break;

            case R.id.flt_float_dialog_root_layout:
                dismiss();
                break;
        }
    }

    private void dismiss() {
        try {
            // The player is stopped only after removeView succeeds; if removal throws, stop is
            // skipped.
            windowManager.removeView(this);
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        try {
            // Set before addView, so the preference reads true even when adding the window fails.
            CommonSettingPrefs.getInstance().setShowLockVideoGuide(true);
            windowManager.addView(this, layoutParams);
            // On screens shorter than 350 dp, the preview shrinks to 132 by 88 dp. The casts
            // require both views to sit in a LinearLayout, and the local named layoutParams
            // shadows the window params field.
            if (DisplayUtils.getScreenHeight(getContext()) < DisplayUtils.dp2px(getContext(), 350)) {
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("float video view", "float video view getheight " + DisplayUtils.getScreenHeight(getContext()));
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = DisplayUtils.dp2px(getContext(), 132);
                layoutParams.height = DisplayUtils.dp2px(getContext(), 88);
                surfaceView.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) defaultImage.getLayoutParams();
                imageLayoutParams.width = DisplayUtils.dp2px(getContext(), 132);
                imageLayoutParams.height = DisplayUtils.dp2px(getContext(), 88);
                defaultImage.setLayoutParams(imageLayoutParams);
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("float video view", "float video view getheight " + DisplayUtils.getScreenHeight(getContext()) + " " + DisplayUtils.dp2px(getContext(), 600));
                }
            }

            // show always ends with the still image visible and the surface hidden.
            showDefaultImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDefaultImage() {
        defaultImage.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.GONE);
        // Glide loads the drawable resource id into the image, tied to the view's context.
        Glide.with(getContext()).load(Integer.valueOf(R.drawable.bg_lyric_lock_guide)).into(defaultImage);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key code is checked, so a down or an up event of the back key dismisses; the
        // event still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.dispatchKeyEvent(event);
    }


}

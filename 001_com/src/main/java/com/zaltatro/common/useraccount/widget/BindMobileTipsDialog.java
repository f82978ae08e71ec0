/*
 * A full-screen prompt that asks the user to bind a mobile number: the bind button opens
 * SetOrBindPhoneActivity, and the close button or the background view dismisses it. The
 * constructor sizes the window, inflates the layout and routes every click through one
 * WeakClickListener, which forwards to onClick only while the dialog is showing. A skin bitmap,
 * wrapped in a ReleasableBitmapDrawable, becomes the background of bottomBgView. show() attaches a
 * pre-draw listener that keeps the drawable's bounds equal to that view's measured size. dismiss()
 * detaches the listener and releases the drawable.
 */
package com.zaltatro.common.useraccount.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.ui.ReleasableBitmapDrawable;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

import java.lang.ref.WeakReference;

/**
 * 绑定手机的弹窗
 *
 */
public class BindMobileTipsDialog extends Dialog {
    /**
     * One instance is shared by every clickable view in the layout; onClick tells them apart by
     * view id.
     */
    private WeakClickListener clickListener;
    private View bottomBgView;
    /**
     * uiWidth and uiHeight hold the last measured size of bottomBgView and start at 0, so the
     * first pre-draw pass always sets the bounds.
     */
    private int uiWidth;
    private int uiHeight;
    private ViewTreeObserverRegister viewTreeRegister;
    /**
     * It is released in dismiss(), and the pre-draw listener resizes it.
     */
    ReleasableBitmapDrawable backgroundDrawable;
    public BindMobileTipsDialog(Context context) {
        super(context, ResourceIds.Style.PopDialogTheme);
        setupWindow();
        setContentView(ResourceIds.Layout2.kg_bind_mobile_tips_dailog);
        // initViews looks up views by id, so it must run after setContentView.
        initViews();
    }

    protected void setupWindow() {
        Window win = getWindow();
        // 去0边距
        win.getDecorView().setPadding(0, 0, 0, 0);
        // 设置宽高
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        win.setAttributes(lp);
    }

    private void initViews() {
        clickListener = new WeakClickListener(this);
        // 内容部分
        bottomBgView = findViewById(ResourceIds.Id.kg_fee_eq_bottom_bg);
        bottomBgView.setOnClickListener(clickListener);
        findViewById(ResourceIds.Id.kg_fee_eq_dialog_close).setOnClickListener(clickListener);
        findViewById(ResourceIds.Id.kg_goto_bind).setOnClickListener(clickListener);
        // The side padding is the dialog margin minus 7dp in pixels; for example, a 48px margin at
        // density 2 gives 48 - 14 = 34px on each side. The value goes negative if the margin is
        // smaller than 7dp.
        int padding = getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.dialog8_margin_horizontal) - DeviceUtils.dpToPx(getContext(), 7.0F);

        findViewById(ResourceIds.Id.kg_bind_mobile_dialog_content).setPadding(padding, 0, padding, 0);
        findViewById(ResourceIds.Id.kg_bind_mobile_dialog_bg).setOnClickListener(clickListener);
        // The content view and bottomBgView have no branch in onClick, so taps on them are taken
        // by the listener and cause no action.
        findViewById(ResourceIds.Id.kg_bind_mobile_dialog_content).setOnClickListener(clickListener);
        applyBackground();
    }

    /**
     * 动态加载主背景图
     */
    public void applyBackground() {
        // On an OutOfMemoryError or any other exception, the stack trace is printed and
        // bottomBgView keeps its previous background.
        try {
            // 背景
            BitmapDrawable drb = ((BitmapDrawable) getContext().getResources().getDrawable(
                    ResourceIds.DrawableRes2.skin_main_bg));
            Bitmap skinBgBitmap = null;
            // A missing or recycled bitmap leaves skinBgBitmap null, and that null is still
            // wrapped and set as the background.
            if (drb != null && drb.getBitmap() != null && !drb.getBitmap().isRecycled()) {
                skinBgBitmap = drb.getBitmap();
            }
            backgroundDrawable = new ReleasableBitmapDrawable(skinBgBitmap);
            bottomBgView.setBackgroundDrawable(backgroundDrawable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void show() {
        // Each show creates a fresh register; dismiss() unregisters it and clears the field, so
        // repeated show/dismiss cycles do not stack listeners.
        viewTreeRegister = new ViewTreeObserverRegister();
        viewTreeRegister.register(bottomBgView, preDrawListener);
        super.show();
    }

    @Override
    public void dismiss() {
        if (viewTreeRegister != null) {
            viewTreeRegister.unregister();
            viewTreeRegister = null;
        }
        boolean canDismiss = true;
        // When the Activity is finishing, the pre-draw listener is still removed above, but the
        // drawable is not released and the window stays up.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            canDismiss = false;
        }
        if (!canDismiss) {
            return;
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.release();
        }
        super.dismiss();
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (bottomBgView == null) {
                return true;
            }
            // The size check means setBounds runs only when the size changes; for example, a first
            // pass of 1080x1920 replaces 0x0, and later frames of the same size skip it.
            int uiWidth = bottomBgView.getMeasuredWidth();
            int uiHeight = bottomBgView.getMeasuredHeight();
            if (BindMobileTipsDialog.this.uiWidth != uiWidth || BindMobileTipsDialog.this.uiHeight != uiHeight) {
                BindMobileTipsDialog.this.uiWidth = uiWidth;
                BindMobileTipsDialog.this.uiHeight = uiHeight;
                if (backgroundDrawable != null)
                    backgroundDrawable.setBounds(0, 0, uiWidth, uiHeight);
                if (DebugLog.isDebug) {
                    DebugLog.error("tlv-log", "mUiWidth--" + BindMobileTipsDialog.this.uiWidth + "--mUiHeight:" + BindMobileTipsDialog.this.uiHeight);
                }
            }
            // Returning true lets every frame draw; the listener only watches the size.
            return true;
        }
    };

    /**
     * The dialog is held weakly. Clicks arriving after the dialog has been collected, or while it
     * is not showing, are dropped.
     */
    private static class WeakClickListener implements View.OnClickListener {
        // 强引用了dialog,view就会强引用dialog
        private WeakReference<BindMobileTipsDialog> dialogRef = null;

        public WeakClickListener(BindMobileTipsDialog dialog) {
            dialogRef = new WeakReference<BindMobileTipsDialog>(dialog);
        }

        @Override
        public void onClick(View v) {
            if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
                dialogRef.get().onClick(v);
            }
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // The background view and the close button both just dismiss.
        if (id == ResourceIds.Id.kg_bind_mobile_dialog_bg || id == ResourceIds.Id.kg_fee_eq_dialog_close) {
            dismiss();
        } else if (id == ResourceIds.Id.kg_goto_bind) {
            Intent intent = new Intent(getContext(), SetOrBindPhoneActivity.class);
            intent.putExtra("is_jump_once", true);
            intent.putExtra("is_from", "is_from_unsafe_account_dialog");
            getContext().startActivity(intent);
            // The dialog is dismissed after the bind screen is started, using the same
            // finishing-Activity check as dismiss().
            dismiss();
        }
    }

}

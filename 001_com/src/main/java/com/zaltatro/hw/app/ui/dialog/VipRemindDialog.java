/*
 * Shows a reminder with a title, a pay button and a close button, and reports tracing events when
 * it opens and when pay is tapped. The constructor sizes the window, inflates and sets the layout,
 * then binds the views. Callers set the title through setTitleText or setTitleSpanned and get pay
 * and dismiss callbacks through VipRemindListener. show and dismiss both do nothing when the
 * context is a finishing activity.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class VipRemindDialog extends DialogControl implements View.OnClickListener{
    private Context context;
    private View contentView;
    private KGTransImageView closeButton;
    private TextView titleText;
    private ImageView payButton;

    private VipRemindListener listener;

    public VipRemindDialog(@NonNull Context context) {
        super(context, R.style.fx_custom_dialog_style);
        this.context = context;

        // Runs before setContentView and only changes the window's decor padding and layout
        // params.
        applyWindowLayout(context);

        contentView = View.inflate(context, R.layout.viper_vip_remind_dialog, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);

        bindViews(contentView);
    }

    @Override
    public void show() {
        // A finishing activity cannot host the dialog, so show returns silently; a context that is
        // not an activity is only logged.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            if (activity.isFinishing()) {
                return;
            }
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.d("VipRemindDialog", "对话框出不来？看看 --- context:" + context);
            }
        }
        // The open event is reported only after super.show returns.
        super.show();

        // 上报打开对话框
        trackEvent(0);
    }

    private void bindViews(View content) {
        // With a null view nothing is bound, and both title setters become no-ops through their
        // null checks.
        if (content != null) {
            titleText = content.findViewById(R.id.remind_title);
            payButton = content.findViewById(R.id.pay_btn);
            payButton.setOnClickListener(this);
            closeButton = content.findViewById(R.id.vip_remind_pop_dialog_close);
            closeButton.setOnClickListener(this);
        }
    }

    public void setTitleText(String content) {
        if (titleText != null) {
            titleText.setText(content);
        }
    }

    public void setTitleSpanned(Spanned spanned) {
        if (titleText != null) {
            titleText.setText(spanned);
        }
    }

    protected void applyWindowLayout(Context context) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        //对话框的左右margin
        float horizontalPadding = 0.13F;
        // Each side gets 13% of the screen width, e.g. a 1080 px wide screen gives (int) 140.4 =
        // 140 px left and right, and the width is MATCH_PARENT within that padding.
        int left = (int) (context.getResources().getDisplayMetrics().widthPixels * horizontalPadding);

        window.getDecorView().setPadding(left, 0, left, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    public void setVipRemindListener(VipRemindListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay_btn) {
            // Without a listener, the pay tap does nothing and the pay event is not reported
            // either.
            if (listener != null) {
                listener.onPay();

                // 上报点击支付按钮
                trackEvent(1);
            }
        } else if (id == R.id.vip_remind_pop_dialog_close) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Returning here also skips onDismissed.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            if (DebugLog.DEBUG) {
                DebugLog.w("VipRemindDialog", "dialog.dismiss() cast an Exception : " + e.toString());
            }
        }

        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     *
     * @param trackEventCode 0：打开。 1：点击支付按钮
     */
    private void trackEvent(int trackEventCode) {
        // Codes other than 0 and 1 report nothing.
        if (trackEventCode == 0) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(),
                    EasyTraceEvent.EVENT_20243));
        } else if (trackEventCode == 1) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(),
                    EasyTraceEvent.EVENT_20244));
        }
    }

    public interface VipRemindListener {
        void onPay();

        void onDismissed();
    }
}

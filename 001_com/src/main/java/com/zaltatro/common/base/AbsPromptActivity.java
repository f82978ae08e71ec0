package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.common.R;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.ToastUtils;

/**
 * Prompt layer of the activity framework: toasts, plain and with a success or failure icon, that
 * any thread may ask for. The progress dialog comes from AbsFrameworkActivity.
 */
public abstract class AbsPromptActivity extends AbsFrameworkActivity {

    /**
     * This activity, as the context that subclasses build their dialogs, toasts and tasks in. Set
     * by initPrompt before the activity is created further.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPrompt();
        super.onCreate(savedInstanceState);
        onSetup();
    }

    /**
     * Prepares the prompts. Subclasses that extend it call super first.
     */
    protected void initPrompt() {
        context = this;
    }

    /**
     * Runs once the base layers have created the activity. Subclasses set themselves up here and
     * call super.
     */
    protected void onSetup() {
    }

    public Context getContext() {
        return context;
    }

    public void showToast(int resId) {
        ToastUtils.showShortRes(this, resId);
    }

    /**
     * A short toast. The toast helper posts it to the main thread when called from another.
     */
    public void showToast(CharSequence msg) {
        ToastUtils.showShort(this, msg);
    }

    public void showToastLong(String msg) {
        ToastUtils.showLong(this, msg);
    }

    public void showSuccessedToast(String msg) {
        CustomToast.showIconToastOnUiThread(this, ResourceIds.DrawableRes2.common_toast_succeed, msg, Toast.LENGTH_SHORT);
    }

    public void showFailToast(String msg) {
        CustomToast.showIconToastOnUiThread(this, ResourceIds.DrawableRes2.common_toast_fail, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A toast with the given icon beside the text, shown on the main thread.
     */
    public void showToastWithIcon(final Drawable icon, final String msg, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = CustomToast.showIconToast(AbsPromptActivity.this, -1, msg, duration);
                ImageView iconView = (ImageView) toast.getView().findViewById(R.id.comm_progress_loading);
                iconView.setImageDrawable(icon);
                iconView.setVisibility(View.VISIBLE);
                toast.show();
            }
        });
    }
}

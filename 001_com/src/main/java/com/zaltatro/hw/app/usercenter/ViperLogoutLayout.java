/*
 * Logout button row. A click on its btn_login_out child opens a confirmation MessageDialog, and
 * confirming logs out through UserInfoUtils and closes the current screen. The owner must call
 * setCurFragment or setCurActivity beforehand. A ViperUserCenterFragment is finished in preference
 * to the activity, and with neither set the user is logged out but nothing closes.
 */
package com.zaltatro.hw.app.usercenter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.viper.R;

public class ViperLogoutLayout extends LinearLayout implements View.OnClickListener {

    private DelegateFragment fragment;
    private Activity activity;
    private MessageDialog dialog;

    public ViperLogoutLayout(Context context) {
        super(context);
    }

    public ViperLogoutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain btn_login_out. The lookup runs here because children
        // exist only after inflation.
        View view = findViewById(R.id.btn_login_out);
        view.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A dialog still showing is dismissed so it does not outlive the view's window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void setCurActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCurFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    private void logout() {
        UserInfoUtils.logout();

        // A fragment of any other type is passed over, and the activity is finished instead if one
        // was set.
        if (fragment != null && (fragment instanceof ViperUserCenterFragment))
            fragment.finish();
        else if (activity != null)
            activity.finish();
    }

    @Override
    public void onClick(View v) {
        // The dialog is created once and reused. Its message, button text and listener are applied
        // again on every click.
        if (dialog == null)
            dialog = new MessageDialog(getContext());
        dialog.setMessage("确定要退出当前账号？");
        dialog.setPositiveText("退出");
        dialog.setTitleVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                logout();
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                // The negative choice only closes the dialog; logout is not called.
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        dialog.show();
    }
}

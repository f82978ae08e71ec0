/*
 * Provides a LinearLayout with a logout button that asks for confirmation in a reusable
 * MessageDialog before logging out. onFinishInflate wires the button, and onClick sets up and
 * shows the dialog. Its positive action calls a public no-argument handleLogout method by
 * reflection on the fragment given to setCurFragment. onDetachedFromWindow closes the dialog if it
 * is still showing.
 */
package com.zaltatro.common.userCenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

import java.lang.reflect.Method;

public class LogoutLayout extends LinearLayout implements View.OnClickListener {


    public LogoutLayout(Context context) {
        super(context);
    }

    public LogoutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a view with this id. Otherwise findViewById returns
        // null and setting the listener throws.
        findViewById(ResourceIds.Id.btn_login_out).setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses a dialog that is still showing, so it does not stay on screen after this
        // layout leaves its window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private Fragment fragment;

    public void setCurFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    // 通过反射调用 UserInfosMainFragment 的 handleLogout
    private void logout() {
        // With no fragment set, confirming does nothing except close the dialog.
        if (fragment != null) {
            // Looks up the class by name and calls handleLogout on the stored fragment. Any
            // failure is printed and swallowed, so the dialog still closes: the class may be
            // missing, the method may be absent, or the fragment may not be an instance of that
            // class.
            try {
                Class fragmentClx = Class.forName("com.zaltatro.android.userCenter.UserInfosMainFragment");
                Method logout = fragmentClx.getMethod("handleLogout");
                logout.invoke(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MessageDialog dialog;

    @Override
    public void onClick(final View v) {
        // One dialog is created lazily and reused. Each click sets its texts and listener again
        // before showing it.
        if (dialog == null) {
            dialog = new MessageDialog(getContext());
        }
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
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();

    }
}

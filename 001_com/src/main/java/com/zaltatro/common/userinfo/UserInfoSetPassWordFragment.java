package com.zaltatro.common.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.userinfo.msglogin.BaseCheckPassWordFragment;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.login.ThirdUserSetPwdRequester;
import com.zaltatro.common.useraccount.widget.SkinBasicIconCheckbox;
import com.zaltatro.common.utils.ThreadUtil2;

/**
 * Sets a password for an account that signed up without one (through a third party or a phone
 * code). The password is checked as on the other password pages, then sent; the server answers
 * with the account's new token. The extras of the opening intent say what follows: binding a phone
 * ("is_jump_to_bind_mobile", with "is_from" handed on), binding an email ("is_jump_to_bind_email")
 * or nothing ("is_just_set_password").
 */
public class UserInfoSetPassWordFragment extends BaseCheckPassWordFragment {
    private Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.Layout2.kg_userinfo_msg_login_set_password_fragment, container, false);
    }

    @Override
    protected void initModel() {
        super.initModel();
        setTitleText("设置密码");
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.passwordInput = ((KGInputEditText) findView(ResourceIds.Id.kg_set_password));
        this.confirmInput = ((KGInputEditText) findView(ResourceIds.Id.kg_verify_password));
        this.confirmButton = ((Button) findView(ResourceIds.Id.kg_set_password_confirm));
        this.showPasswordCheckBox = ((SkinBasicIconCheckbox) findView(ResourceIds.Id.kg_pwd_show));
        // Setting the password is what this page is for, so it can't be skipped.
        findView(ResourceIds.Id.kg_set_password_skip).setVisibility(View.GONE);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    verifyPassword(getPasswordInput().getText(), true);
                }
            }
        });
    }

    @Override
    protected void bindCopyrightClicks(View v) {
        super.bindCopyrightClicks(v);
        hideInput();
        finish();
    }

    @Override
    protected void onPasswordVerified(final String password) {
        super.onPasswordVerified(password);
        showProgressDialog();
        ThreadUtil2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                final OperationResult result = new ThirdUserSetPwdRequester().requestSetPassword(password);
                ThreadUtil2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog2();
                        onPasswordSet(result);
                    }
                });
            }
        });
    }

    private void onPasswordSet(OperationResult result) {
        if (result.status != 1) {
            showToast("密码设置失败，请稍后重试");
            return;
        }
        // The account's token changes with its password.
        if (!TextUtils.isEmpty(result.message)) {
            LoginHelper.getInstance().saveToken(result.message, UserVipHelper.getLoginUserId());
        }
        showToast("密码设置成功");
        Intent from = getActivity() != null ? getActivity().getIntent() : new Intent();
        if (from.getBooleanExtra("is_jump_to_bind_mobile", false)) {
            Intent intent = new Intent(getActivity(), SetOrBindPhoneActivity.class);
            intent.putExtra("is_from", from.getStringExtra("is_from"));
            startActivity(intent);
        } else if (from.getBooleanExtra("is_jump_to_bind_email", false)) {
            Intent intent = new Intent(getActivity(), ModifyOrSetBindEmailActivity.class);
            intent.putExtra("is_jump_once", true);
            startActivity(intent);
        }
        hideInput();
        finish();
    }
}

package com.zaltatro.common.useraccount.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.common.R;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.login.RegUserProtocol;
import com.zaltatro.common.utils.TaskExecutor;

/**
 * Registration with a user name: the user name, password, nickname and sex go to
 * RegUserProtocol.register. On success the new account becomes currentUserData and
 * messageHandler's MSG_REG_SUCCESS finishes the page and sends BROADCAST_ACTION, on which the
 * login pages sign the new user in.
 */
public class RegByUserNameFragment extends CommonBaseAccountFragment {
    /** Boolean extra of BROADCAST_ACTION: the account came from a mobile login. */
    public static final String EXTRA_IS_MOBILE_LOGIN = "extra_is_mobile_login";
    /** Boolean extra of BROADCAST_ACTION: the login page's source is not attached. */
    public static final String EXTRA_IGNORE_SOURCE = "extra_ignore_source";

    private KGInputEditText userNameInput;
    private KGInputEditText passwordInput;
    private KGInputEditText nicknameInput;
    private CheckBox manCheckBox;
    private CheckBox womanCheckBox;
    // 1为男性，0为女性，未选择为22
    private int sexType = 22;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_reg_by_username_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleText("注册");
        userNameInput = (KGInputEditText) findView(R.id.kg_reg_username);
        passwordInput = (KGInputEditText) findView(R.id.kg_reg_username_password);
        nicknameInput = (KGInputEditText) findView(R.id.kg_reg_mobile_nickname);
        manCheckBox = (CheckBox) findView(R.id.kg_reg_complete_man);
        womanCheckBox = (CheckBox) findView(R.id.kg_reg_complete_woman);
        manCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sexType = 1;
                    womanCheckBox.setChecked(false);
                } else if (!womanCheckBox.isChecked()) {
                    sexType = 22;
                }
            }
        });
        womanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sexType = 0;
                    manCheckBox.setChecked(false);
                } else if (!manCheckBox.isChecked()) {
                    sexType = 22;
                }
            }
        });
        Button registerButton = (Button) findView(R.id.kg_reg_username_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                register();
            }
        });
    }

    private void register() {
        final String userName = userNameInput.getText().trim();
        final String password = passwordInput.getText();
        final String nickname = nicknameInput.getText().trim();
        if (TextUtils.isEmpty(userName)) {
            showTip("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showTip("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            showTip("请输入昵称");
            return;
        }
        if (sexType == 22) {
            showTip("请选择性别");
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserData data = new RegUserProtocol().register(userName, sexType, password, nickname, "", "", "");
                if (data == null) {
                    messageHandler.obtainMessage(MSG_SHOW_ERROR_TEXT, "网络访问失败").sendToTarget();
                } else if (data.getStatus() == 1) {
                    // Stored before MSG_REG_SUCCESS, whose handler reads the nickname from it.
                    setCurrentUserData(data);
                    messageHandler.sendEmptyMessage(MSG_REG_SUCCESS);
                } else if (data.getErrorCode() == 30710 || data.getErrorCode() == 30501) {
                    messageHandler.sendEmptyMessage(MSG_ALREADY_REGISTERED);
                } else if (data.getErrorCode() == 30715) {
                    messageHandler.sendEmptyMessage(MSG_TOO_MANY_REGISTRATIONS);
                } else {
                    String text = TextUtils.isEmpty(data.getErrorMessage()) ? "注册失败" : data.getErrorMessage();
                    messageHandler.obtainMessage(MSG_SHOW_ERROR_TEXT, text).sendToTarget();
                }
            }
        });
    }
}

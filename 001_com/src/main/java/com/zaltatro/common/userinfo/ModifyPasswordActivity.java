package com.zaltatro.common.userinfo;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;

/**
 * Activity whose only content is UserInfoModifyPassWordFragment. The launching intent's extras
 * (low risk, verify mobile, title, ...) become the fragment's arguments.
 */
public class ModifyPasswordActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        Bundle bundle = getIntent().getExtras();
        UserInfoModifyPassWordFragment fragment = new UserInfoModifyPassWordFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}

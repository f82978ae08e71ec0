/*
 * Hosts the second-step login verification fragment and passes the launching intent's extras to it
 * as arguments. Without extras, the fragment is created with no arguments.
 */
package com.zaltatro.common.useraccount;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;
import com.zaltatro.common.useraccount.app.LoginSecondVerifyFragment;

public class LoginSecondVerifyActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        Bundle bundle = getIntent().getExtras();
        LoginSecondVerifyFragment mFragment = new LoginSecondVerifyFragment();
        if (bundle != null) {
            mFragment.setArguments(bundle);
        }
        return mFragment;
    }
}

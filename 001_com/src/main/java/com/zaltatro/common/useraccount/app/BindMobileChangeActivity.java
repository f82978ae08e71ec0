/*
 * Opens BindMobileChangeFragment and gives it the extras of the Intent that started this activity
 * as its arguments.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * 换绑手机Activity
 */
public class BindMobileChangeActivity extends CommonBaseAccountActivity {

    private Bundle fragmentArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so a createFragment call made during it
        // already has them.
        fragmentArgs = getIntent().getExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AbsFrameworkFragment createFragment() {
        BindMobileChangeFragment fragment = new BindMobileChangeFragment();
        fragment.setArguments(fragmentArgs);
        return fragment;
    }
}

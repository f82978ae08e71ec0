/*
 * Hosts AccountHelperAnswerFragment and hands it the launching intent's extras, including the
 * "type" int set by the help menu, as its arguments.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * 帮助解答页面
 */
public class AccountHelperAnswerActivity extends CommonBaseAccountActivity {

    private Bundle extras;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Read before super.onCreate so the field is already set if createFragment runs during it.
        extras = getIntent().getExtras();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected AbsFrameworkFragment createFragment() {
        final AccountHelperAnswerFragment fgt = new AccountHelperAnswerFragment();
        fgt.setArguments(extras);
        return fgt;
    }
}

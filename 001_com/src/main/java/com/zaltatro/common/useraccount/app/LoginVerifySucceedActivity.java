/*
 * Hosts the verification-success screen; the launch intent's extras, when present, become the
 * arguments of LoginVerifySucceedFragment.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class LoginVerifySucceedActivity extends CommonBaseAccountActivity {
    @Override
	protected AbsFrameworkFragment createFragment() {
		Bundle b = getIntent().getExtras();
		LoginVerifySucceedFragment fragment = new LoginVerifySucceedFragment();
		if(b != null)
			fragment.setArguments(b);
		return fragment;
	}
	
}

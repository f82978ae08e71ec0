/*
 * Hosts the mobile-code registration step by passing its intent extras as arguments to a new
 * RegByMobileCodeFragment.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class RegByMobileCodeActivity extends CommonBaseAccountActivity {
	private Bundle args;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so args is already set if createFragment is called from
		// there.
		args = getIntent().getExtras();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AbsFrameworkFragment createFragment() {
		RegByMobileCodeFragment f = new RegByMobileCodeFragment();
		f.setArguments(args);
		return f;
	}
}

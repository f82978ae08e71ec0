/*
 * Hosts AccountBindingHelpFragment and hands it the launching intent's extras as its arguments.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class AccountBindingHelpActivity extends CommonBaseAccountActivity {

	private Bundle extras;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// Read before super.onCreate so the field is already set if createFragment runs during it.
		extras = getIntent().getExtras();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected AbsFrameworkFragment createFragment() {
		final AccountBindingHelpFragment fgt = new AccountBindingHelpFragment();
		fgt.setArguments(extras);
		return fgt;
	}
}

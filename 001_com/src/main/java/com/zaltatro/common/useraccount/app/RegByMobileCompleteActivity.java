/*
 * Hosts the final mobile registration step by passing its intent extras as arguments to a new
 * RegByMobileCompleteFragment.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class RegByMobileCompleteActivity extends CommonBaseAccountActivity {
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so bundle is already set if createFragment is called from
		// there.
		bundle = getIntent().getExtras();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AbsFrameworkFragment createFragment() {
		RegByMobileCompleteFragment f = new RegByMobileCompleteFragment();
		f.setArguments(bundle);
		return f;
	}
}

package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Login with a code sent by SMS, as a page of its own.
 */
public class ShortMessageLoginActivity extends KgUserLoginAndRegActivity {

	/**
	 * Read before super.onCreate, because createFragment runs inside that call.
	 */
	private Bundle extras2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras2 = getIntent().getExtras();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AbsFrameworkFragment createFragment() {
		ShortMessageLoginFragment fragment = new ShortMessageLoginFragment();
		fragment.setArguments(extras2 == null ? new Bundle() : extras2);
		return fragment;
	}
}

/*
 * Opens the login screen and passes the launch intent's extras to the login fragment as its
 * arguments.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * 登录
 */
public class CloudLoginActivity extends KgUserLoginAndRegActivity {

	
	private Bundle extras2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate, which calls createFragment and needs this value.
		extras2 = getIntent().getExtras();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected AbsFrameworkFragment createFragment() {
		CloudLoginFragment fragment = new CloudLoginFragment();
		// With no extras, an empty bundle is passed, so the fragment always has arguments.
		if(extras2 ==null){
			extras2 = new Bundle();
		}
		fragment.setArguments(extras2);
		return fragment;
	}
}

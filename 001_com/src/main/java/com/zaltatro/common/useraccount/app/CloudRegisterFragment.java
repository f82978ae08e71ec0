/*
 * Opens the mobile-number registration screen through its parent activity, and exposes two public
 * string keys.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * 注册
 */
public class CloudRegisterFragment extends RegByMobileVerdifyActivity {
	
	@Override
	protected AbsFrameworkFragment createFragment() {
		return new RegByMobileVerdifyFragment();
	}
	
	public static final String FROM_FLEXOWEB_KEY = "from_flexoweb_key";
	
	public static final String TITLE_FROM_FLEXOWEB_KEY = "title_from_flexoweb_key";
	
}

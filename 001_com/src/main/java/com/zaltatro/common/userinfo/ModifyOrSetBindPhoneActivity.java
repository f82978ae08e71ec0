/*
 * Hosts UserInfoBindMobileVerdifyFragment as its only screen and inherits everything else from the
 * shared account activity base.
 */
package com.zaltatro.common.userinfo;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;

public class ModifyOrSetBindPhoneActivity extends CommonBaseAccountActivity {

	@Override
	protected AbsFrameworkFragment createFragment() {
		return new UserInfoBindMobileVerdifyFragment();
	}

}

/*
 * Hosts the old email password-retrieval screen, always with a new OldRetrieveByEmailFragment.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class OldRetrieveByEmailActivity extends CommonBaseAccountActivity{
	@Override
	protected AbsFrameworkFragment createFragment() {
		return new OldRetrieveByEmailFragment();
	}
}

/*
 * Hosts the mobile verification step with a RegByMobileVerdifyFragment built from the intent
 * extras, and forwards every activity result to a single listener that a caller registers through
 * setOnActivityResult.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.entity.ActivityResultListener;

public class RegByMobileVerdifyActivity extends CommonBaseAccountActivity {
	private ActivityResultListener resultListener;

	@Override
	protected AbsFrameworkFragment createFragment() {
		Bundle bundle = getIntent().getExtras();
		RegByMobileVerdifyFragment f = new RegByMobileVerdifyFragment();
		// Arguments are set only when the intent has extras; otherwise the fragment gets none.
		if (bundle != null) {
			f.setArguments(bundle);
		}
		return f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The listener runs after the base handling; only one is kept, so a later
		// setOnActivityResult replaces it and null stops forwarding.
		if (resultListener != null) {
			resultListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setOnActivityResult(ActivityResultListener onActivityResultRequestCode) {
		this.resultListener = onActivityResultRequestCode;
	}
}

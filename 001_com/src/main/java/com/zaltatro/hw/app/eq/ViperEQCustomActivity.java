/*
 * Shows a custom EQ screen in a swipe-back activity: creation inflates a layout holding a fragment
 * container, puts a ViperEQCustomFragment there with the launching intent's extras, and lets the
 * window resize for the soft keyboard.
 */
package com.zaltatro.hw.app.eq;

import android.os.Bundle;
import android.view.WindowManager;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class ViperEQCustomActivity extends KGSwipeBackActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.e("ViperEQCustomActivity", "onCreate!");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		showCustomFragment();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void onResume() {
		UmengUtils.onResume(this);
		super.onResume();
	}

	/**
	 * 显示EQCustom界面
	 */
	private void showCustomFragment() {
		ViperEQCustomFragment fragment = new ViperEQCustomFragment();
		// Extras pass through unchanged as the fragment's arguments, and are null when the intent
		// carried none.
		fragment.setArguments(getIntent().getExtras());
		// Replace rather than add, so only this one fragment occupies the container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment).commit();
	}
}

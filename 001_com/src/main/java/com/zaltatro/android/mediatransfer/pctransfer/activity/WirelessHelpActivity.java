/*
 * Shows the wireless usage help page from a fixed layout under a title bar with its menu hidden,
 * and the title bar's back button closes the activity.
 */
package com.zaltatro.android.mediatransfer.pctransfer.activity;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.R;
import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.module.deletate.TitleBarDelegate;

/**
 * 使用说明页面
 */
public class WirelessHelpActivity extends ModuleDelegateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wireless_help_activity);
		// Enables and initializes the delegates before getTitleDelegate is called, the same order
		// TransferSongActivity uses.
		enableTitleDelegate();
		initDelegates();

		getTitleDelegate().setTitle("使用方法");
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setBackListener(new TitleBarDelegate.OnBackClickListener() {
			@Override
			public void onBackClick(View v) {
				WirelessHelpActivity.this.finish();
			}
		});
	}
}

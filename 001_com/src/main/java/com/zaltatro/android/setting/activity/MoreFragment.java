/*
 * Shows the more-settings screen on SettingFragment with its own layout, passes the contentview
 * child to setupContentView and hides the title bar's menu and search; hasMenu and hasPlayingBar
 * both report false.
 */
package com.zaltatro.android.setting.activity;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.viper.R;

public class MoreFragment extends SettingFragment {
	public boolean hasMenu() {
		return false;
	}

	public boolean hasPlayingBar() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        View mainView = findViewById(R.id.contentview);
        setupContentView(mainView);
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setTitle(R.string.navigation_more_settings);
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setSearchVisible(false);
	}
}

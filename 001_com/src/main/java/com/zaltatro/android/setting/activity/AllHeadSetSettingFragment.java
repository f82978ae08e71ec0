/*
 * A settings screen: it loads the setting_all_headset_fragment layout into a swipe-back activity,
 * then sets up its title bar with the menu hidden and a fixed title.
 */
package com.zaltatro.android.setting.activity;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.viper.R;

public class AllHeadSetSettingFragment extends KGSwipeBackActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_all_headset_fragment);
        initTitleBar();
	}
	private void initTitleBar() {
        // Enabling the delegate comes first because every later call here goes through
        // getTitleDelegate.
        enableTitleDelegate();
        getTitleDelegate().setMenuVisible(false);
        initDelegates();
        getTitleDelegate().setTitle("线控切歌");
    }
}

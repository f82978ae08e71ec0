/*
 * Shows the fixed contact layout under a title bar with menu and share hidden; hasMenu and
 * hasPlayingBar return false so the base activity adds neither.
 */
package com.zaltatro.android.app.about;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.viper.R;

public class ContractFragment extends KGSwipeBackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.contract_fragment);

        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().setTitleRes(R.string.pop_menu_contract);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setShareVisible(false);
	}

	public boolean hasMenu() {
		return false;
	}

	public boolean hasPlayingBar() {
		return false;
	}

}

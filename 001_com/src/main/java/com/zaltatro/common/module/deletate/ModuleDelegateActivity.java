package com.zaltatro.common.module.deletate;

import com.zaltatro.android.common.activity.AbsBaseActivity;

/**
 * A module activity with a title bar delegate (R.id.common_title_bar in its layout): enable it,
 * set the content view, then initDelegates binds the bar and runs initTitleBar.
 */
public class ModuleDelegateActivity extends AbsBaseActivity {
	private TitleBarDelegate titleDelegate;

	public void enableTitleDelegate() {
		titleDelegate = new TitleBarDelegate(this);
	}

	public void enableTitleDelegate(TitleBarDelegate.OnMenuActionListener menuListener) {
		titleDelegate = new TitleBarDelegate(this, menuListener);
	}

	public TitleBarDelegate getTitleDelegate() {
		return titleDelegate;
	}

	public void initDelegates() {
		if (titleDelegate != null) {
			titleDelegate.initViews();
			initTitleBar();
		}
	}

	/**
	 * Called by initDelegates once the title bar's views exist, for subclasses that change its
	 * back button or listeners.
	 */
	protected void initTitleBar() {
	}
}

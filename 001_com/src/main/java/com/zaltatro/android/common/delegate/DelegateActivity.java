package com.zaltatro.android.common.delegate;

import com.zaltatro.android.common.activity.AbsBaseActivity;

/**
 * An activity that carries a title bar delegate, as DelegateFragment does for pages.
 */
public class DelegateActivity extends AbsBaseActivity {
	private TitleBarDelegate titleDelegate;

	public void enableTitleDelegate() {
		titleDelegate = new TitleBarDelegate(this);
	}

	public void enableTitleDelegate(TitleBarDelegate.MenuListener menuListener) {
		titleDelegate = new TitleBarDelegate(this, menuListener);
	}

	public TitleBarDelegate getTitleDelegate() {
		return titleDelegate;
	}

	public void initDelegates() {
		if (titleDelegate != null) {
			titleDelegate.initViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (titleDelegate != null) {
			titleDelegate.onDelegateResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (titleDelegate != null) {
			titleDelegate.onDelegateDestroy();
		}
	}
}

package com.zaltatro.android.common.delegate;

import android.widget.ListView;

import com.zaltatro.android.common.activity.AbsBaseActivity;

/**
 * An activity that carries a title bar delegate and a list delegate, as DelegateFragment does for
 * pages.
 */
public class DelegateActivity extends AbsBaseActivity {
	private TitleBarDelegate titleDelegate;
	/** 列表delegate*/
	private ListDelegate listDelegate;

	public void enableTitleDelegate() {
		titleDelegate = new TitleBarDelegate(this);
	}

	public void enableTitleDelegate(TitleBarDelegate.MenuListener menuListener) {
		titleDelegate = new TitleBarDelegate(this, menuListener);
	}

	/**
	 * The delegate has no fragment here: initDelegates hands it the activity's own list
	 * (android.R.id.list), so enable it before that call.
	 */
	public void enableListDelegate(ListDelegate.ListDelegateCallback listDelegateCallback) {
		listDelegate = new ListDelegate(null, listDelegateCallback);
	}

	public TitleBarDelegate getTitleDelegate() {
		return titleDelegate;
	}

	public ListDelegate getListDelegate() {
		return listDelegate;
	}

	public void initDelegates() {
		if (titleDelegate != null) {
			titleDelegate.initViews();
			setupTitleBar();
		}
		if (listDelegate != null) {
			listDelegate.attachListView((ListView) findViewById(android.R.id.list));
		}
	}

	/**
	 * Called by initDelegates once the title bar's views exist, for subclasses that change its
	 * back button or listeners.
	 */
	protected void setupTitleBar() {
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
		if (listDelegate != null) {
			listDelegate.onDestroyView();
		}
	}
}

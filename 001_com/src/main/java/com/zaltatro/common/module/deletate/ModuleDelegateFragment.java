package com.zaltatro.common.module.deletate;

/**
 * A module page with the delegates it enables: the title bar (R.id.common_title_bar) and the swipe
 * tabs. The title bar's views are bound by initDelegates; the tabs as soon as they are enabled, so
 * enable them once the view exists.
 */
public class ModuleDelegateFragment extends ModuleAbsBaseFragment {
	private TitleBarDelegate titleDelegate;
	private ModuleSwipeDelegate swipeDelegate;
	private ModuleSwipeDelegate.OnTabChangeListener tabChangeListener;

	public void enableTitleDelegate() {
		titleDelegate = new TitleBarDelegate(this);
	}

	public TitleBarDelegate getTitleDelegate() {
		return titleDelegate;
	}

	/** The listener the swipe tabs report to; set it before enableSwipeDelegate. */
	public void setOnTabChangeListener(ModuleSwipeDelegate.OnTabChangeListener listener) {
		tabChangeListener = listener;
	}

	public void enableSwipeDelegate() {
		swipeDelegate = new ModuleSwipeDelegate(this, tabChangeListener);
		swipeDelegate.init();
	}

	public ModuleSwipeDelegate getSwipeDelegate() {
		return swipeDelegate;
	}

	public void initDelegates() {
		if (titleDelegate != null) {
			titleDelegate.initViews();
		}
	}
}

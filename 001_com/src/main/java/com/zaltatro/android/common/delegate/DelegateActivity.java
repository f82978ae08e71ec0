package com.zaltatro.android.common.delegate;

import android.widget.ListView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.framework.lifecycle.LifecycleBinder;
import com.zaltatro.framework.lifecycle.LifecycleTransformer;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;

import rx.subjects.BehaviorSubject;

/**
 * An activity that carries a title bar delegate, a list delegate and a swipe tab delegate, as
 * DelegateFragment does for pages.
 */
public class DelegateActivity extends AbsBaseActivity {
	private TitleBarDelegate titleDelegate;
	/** 列表delegate*/
	private ListDelegate listDelegate;
	private SwipeDelegate swipeDelegate;
	/** The activity's lifecycle events, once enableRxLifeDelegate has run. */
	private BehaviorSubject<LifecycleEvent2> lifecycleSubject;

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

	/** Tabs over the activity's pager (R.id.tab_view, R.id.swipe_viewpage); enable before initDelegates. */
	public void enableSwipeDelegate(DelegateListener.OnDelegateListener callback) {
		swipeDelegate = new SwipeDelegate(this, callback);
	}

	/**
	 * Called from onCreate, so the events start at CREATE. Calling this again does nothing.
	 */
	public void enableRxLifeDelegate() {
		if (lifecycleSubject == null) {
			lifecycleSubject = BehaviorSubject.create(LifecycleEvent2.CREATE);
		}
	}

	/** Ends the bound observable when the activity reaches the event; null without the rx delegate. */
	public <T> LifecycleTransformer<T> bindUntilEvent(LifecycleEvent2 event) {
		if (lifecycleSubject != null) {
			return LifecycleBinder.bindUntilEvent(lifecycleSubject, event);
		}
		ErrorReporter.report("lifecycle:" + "rxLifeDelegate was not inited");
		return null;
	}

	private void emitLifecycle(LifecycleEvent2 event) {
		if (lifecycleSubject != null) {
			lifecycleSubject.onNext(event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		emitLifecycle(LifecycleEvent2.START);
	}

	@Override
	protected void onPause() {
		emitLifecycle(LifecycleEvent2.PAUSE);
		super.onPause();
	}

	@Override
	protected void onStop() {
		emitLifecycle(LifecycleEvent2.STOP);
		super.onStop();
	}

	public TitleBarDelegate getTitleDelegate() {
		return titleDelegate;
	}

	public ListDelegate getListDelegate() {
		return listDelegate;
	}

	public SwipeDelegate getSwipeDelegate() {
		return swipeDelegate;
	}

	public void initDelegates() {
		if (titleDelegate != null) {
			titleDelegate.initViews();
			setupTitleBar();
		}
		if (listDelegate != null) {
			listDelegate.attachListView((ListView) findViewById(android.R.id.list));
		}
		if (swipeDelegate != null) {
			swipeDelegate.init();
		}
	}

	/**
	 * Called by initDelegates once the title bar's views exist, for subclasses that change its
	 * back button or listeners.
	 */
	protected void setupTitleBar() {
	}

	/**
	 * Hook that subclasses override to redraw their views (ScanSpecialResultFragment). Nothing in
	 * the tree says when it runs, so this base does not call it.
	 */
	protected void refreshViews() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		emitLifecycle(LifecycleEvent2.RESUME);
		if (titleDelegate != null) {
			titleDelegate.onDelegateResume();
		}
	}

	@Override
	protected void onDestroy() {
		emitLifecycle(LifecycleEvent2.DESTROY);
		super.onDestroy();
		if (titleDelegate != null) {
			titleDelegate.onDelegateDestroy();
		}
		if (listDelegate != null) {
			listDelegate.onDestroyView();
		}
		if (swipeDelegate != null) {
			swipeDelegate.onDestroyView();
		}
	}

	/** A page's hooks to reload its content and to repaint its views; nothing here needs either. */
	protected void onPageRefresh() {
	}

	protected void updateViews() {
	}
}

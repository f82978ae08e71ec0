/*
 * Pauses Glide image requests while an AbsListView or PullDownListView is touch-scrolled or flung,
 * and resumes them at idle. The RecyclerView handling comes from RecyclerViewScrollListener.
 * Without a request manager each callback returns at once.
 */
package com.zaltatro.android.common.utils;

import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.widget.PullDownListView;

/**
 * Glide 滑动监听器
 */
public class ListScrollListener extends RecyclerViewScrollListener implements
        AbsListView.OnScrollListener, PullDownListView.OnListScrollStateListener {

	/**
	 * Separate from the parent's private field. The constructor below sets only this one, and the
	 * inherited setRequestManager sets only the parent's, so the list callbacks and the
	 * RecyclerView callback can see different managers.
	 */
	private com.bumptech.glide.RequestManager requestManager;

	public ListScrollListener() {
		super();

	}

	public ListScrollListener(com.bumptech.glide.RequestManager requestManager) {
		super();
		this.requestManager = requestManager;
	}

	/**
	 * Touch scrolling and flinging pause loading, idle resumes it, and other states are ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (requestManager == null) {
			return;
		}
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				requestManager.pauseRequests();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
				requestManager.pauseRequests();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
				requestManager.resumeRequests();
				break;
		}
	}

	//AbsListView.OnScrollListener
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	//PullDownListView.OnListScrollStateListener
	@Override
	public void onPullDownScrollStateChanged(AbsListView view, int scrollState) {
		// Applies the same state mapping as onScrollStateChanged, here for the pull-down list's
		// callback.
		if (requestManager == null) {
			return;
		}
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				requestManager.pauseRequests();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
				requestManager.pauseRequests();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
				requestManager.resumeRequests();
				break;
		}
	}

	@Override
	public void onPullDownScrolled(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

	/**
	 * Empty; RecyclerView state changes still reach the inherited onScrollStateChanged.
	 */
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

	}
}

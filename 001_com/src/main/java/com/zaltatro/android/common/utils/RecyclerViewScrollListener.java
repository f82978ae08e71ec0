/*
 * Pauses Glide requests while a RecyclerView settles after a fling and resumes them when it goes
 * idle; with no request manager it does nothing. The manager comes from the constructor or from
 * setRequestManager.
 */
package com.zaltatro.android.common.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Glide 滑动监听器
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

	private com.bumptech.glide.RequestManager requestManager;

	public RecyclerViewScrollListener() {
		super();
	}

	public RecyclerViewScrollListener(com.bumptech.glide.RequestManager requestManager) {
		super();
		this.requestManager = requestManager;
	}

	public void setRequestManager(com.bumptech.glide.RequestManager requestManager) {
		this.requestManager = requestManager;
	}


	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if (requestManager == null) {
			return;
		}
		// Dragging is not handled, so requests keep running while a finger moves the list.
		switch (newState) {
			case RecyclerView.SCROLL_STATE_SETTLING: {
				requestManager.pauseRequests();
				break;
			}
			case RecyclerView.SCROLL_STATE_IDLE: {
				requestManager.resumeRequests();
				break;
			}
		}
	}

}

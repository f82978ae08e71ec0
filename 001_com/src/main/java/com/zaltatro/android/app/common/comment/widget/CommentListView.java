/*
 * Forwards scroll events to a listener set by callers while also handling them itself, recording
 * the first visible position and its view's top offset each time scrolling stops.
 * keepPositionOnAdd uses those values to keep the same item at the same place on screen after an
 * item is inserted at or above it.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.android.app.player.comment.views.KgPinnedListView;
import com.zaltatro.common.utils.DebugLog;

public class CommentListView extends KgPinnedListView implements AbsListView.OnScrollListener {
	
	private static final String TAG = "CommentListView";
	private OnScrollListener scrollListener;
	private int topOffset = 0;
	private boolean needSetSelection = false;
	private int firstVisiblePosition = 0;
	private int lastVisiblePosition = 0;

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollListener();
	}
	
	public CommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollListener();
	}
	
	private void initScrollListener() {
		// Registers with the superclass directly, because the override below only stores the
		// caller's listener.
		super.setOnScrollListener(this);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Positions are recorded only at idle, so they can be out of date during a scroll.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			lastVisiblePosition = view.getLastVisiblePosition();
			firstVisiblePosition = getFirstVisiblePosition();
			View itemView = view.getChildAt(0);
			if (itemView != null) {
				topOffset = itemView.getTop();
			}
			if(DebugLog.DEBUG){
				DebugLog.log(TAG,"FirstVisiblePosition:"+firstVisiblePosition+"|mFromTop:"+topOffset);
			}
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * append/insert item to position <= first item, key first item's position
	 * not change while insert item
	 * @param addPosition position of inserted item
	 */
	public void keepPositionOnAdd(int addPosition){
		// Inserting at or before the first visible item pushes it down by one, so the selection
		// moves to the next position at the saved offset. For example, first 5 with top -20 and an
		// insert at 3 selects 6 at -20. Each such call advances the stored position again.
		if(addPosition > firstVisiblePosition){
			needSetSelection = false;
		} else {
			needSetSelection = true;
		}

		if(DebugLog.DEBUG){
			DebugLog.log(TAG,"isNeedSetSelection:"+needSetSelection+"|mFromTop:"+topOffset+"|addPosition:"+addPosition);
		}
		if(needSetSelection){
			firstVisiblePosition++;
			setSelectionFromTop(firstVisiblePosition, topOffset);
		}
	}
}

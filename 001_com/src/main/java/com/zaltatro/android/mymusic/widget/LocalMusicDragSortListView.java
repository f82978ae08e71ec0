package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.app.draglistview.DragSortListView;

/**
 * The local music list: a DragSortListView whose adapters hold back their refreshes while a row
 * is dragged (isDragging).
 */
public class LocalMusicDragSortListView extends DragSortListView {

	public LocalMusicDragSortListView(Context context) {
		super(context);
	}

	public LocalMusicDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocalMusicDragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

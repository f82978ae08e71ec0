/*
 * Declares accessors that return the queue panel's sliding layout, drag-sortable list and its
 * button, image, guide spotter, spotter and switcher widgets. Implementers supply the views; the
 * interface holds no state or behaviour.
 */
package com.zaltatro.android.app.additionalui.queue;

import android.widget.ImageButton;
import android.widget.ImageView;

import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.player.domain.queue.QueueListSlidingLayout;
import com.zaltatro.android.app.player.view.GuidePlayerQueueSpotter;
import com.zaltatro.android.app.player.view.PlayerQueueSpotter;
import com.zaltatro.android.app.player.view.PlayerQueueSwitcher;

interface QueueViews {
	QueueListSlidingLayout getSlidingLayout();
	
	DragSortListView getListView();

	ImageButton getButton();

	ImageView getImageView();

	GuidePlayerQueueSpotter getGuideSpotter();

	PlayerQueueSwitcher getSwitcher();

	PlayerQueueSpotter getSpotter();
}

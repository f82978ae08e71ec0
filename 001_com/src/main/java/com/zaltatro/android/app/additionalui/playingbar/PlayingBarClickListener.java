/*
 * Handles taps on the playing bar body. It posts an interaction event and disables the tapped view
 * for 400 ms. It records an open-queue trace only during kuqun playback, kuqun mode or an active
 * PlaybackFlag. It then toggles the queue bar held by PlayingBarManager.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.additionalui.queue.PlayQueueBar;
import com.zaltatro.android.app.event.PlayBarInteractionEvent;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

class PlayingBarClickListener implements View.OnClickListener {

	private PlayingBarManager playingBar;

	public PlayingBarClickListener(PlayingBarManager playingBar) {
		this.playingBar = playingBar;
	}

	@Override
	public void onClick(View v) {
		EventBus.getDefault().post(new PlayBarInteractionEvent(true));
		PlayQueueBar queueBar = playingBar.queueBar;
		ViewUtils.disableTemporarily(v, 400);
		// 进入播放列表
		if (PlaybackServiceUtil.isKuqunPlaying() || playingBar.isKuqunMode() || PlaybackFlag.isActive()) {
			// 统计进入
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PLAYING_BAR_OPEN_QUEUE));
		}
		// The toggle is skipped while the queue bar is animating, so a tap does not disturb a
		// transition in progress.
		if(!queueBar.isAnimating()) {
			queueBar.toggleQueue();
		}
	}
}

/*
 * Click handler for the playing bar that reads the queue bar and listener from its
 * PlayingBarManager on each click. While the queue is animating, clicks do nothing. If the queue
 * is showing, the click closes it and disables the view for 400 ms; otherwise it reports an FM
 * statistic when in FM mode and forwards the click to the listener, if one is set.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.view.View;

import com.zaltatro.android.app.additionalui.queue.PlayQueueBar;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.widget.ViewUtils;

/**
 * 处理PlayBarView点击事件
 */
class PlayBarClickListener implements View.OnClickListener {

    private PlayingBarManager playingBar;

    public PlayBarClickListener(PlayingBarManager playingBar) {
        this.playingBar = playingBar;
    }

    @Override
    public void onClick(View v) {
        PlayQueueBar tabController = playingBar.queueBar;
        PlayingBarManager.PlayingBarListener listener = playingBar.listener;
        if (tabController.isAnimating()) {
            return;
        }
        if (tabController.isShowing()) {
            ViewUtils.disableTemporarily(v, 400);
            tabController.closeQueue();
        } else {
            if (playingBar.isFmMode()) {
                FmModuleHelper.reportStatistics(7, 0L, 0L, 0, 0);
            }
            if (listener != null) {
                listener.onPlayingBarClick(v);
            }
        }
    }
}

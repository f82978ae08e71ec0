/*
 * Handles the playing bar's next-song button, reading the activity, queue bar and state provider
 * from its PlayingBarManager on each click. Every click first posts two EventBus events, then
 * branches on the manager's mode. FM mode skips through the FM playback service. Kuqun mode checks
 * the network and the role before switching the player index. Normal mode logs a trace and defers
 * the skip through scheduleReset. Branches that don't return early then disable the button for 400
 * ms and, for logged-in users, set a network-only flag from the downloaded byte count.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.additionalui.queue.PlayQueueBar;
import com.zaltatro.android.app.playbar.PlaybarEvent;
import com.zaltatro.android.app.event.PlayerStateEvent;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.kuqun.kuqunchat.entities.KuqunChatUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

class PlaybarClickListener implements View.OnClickListener {

  private PlayingBarManager owner;
  /**
   * Counts normal-mode clicks. Each scheduled skip compares its own value against this field, so
   * only the newest click in a burst calls next.
   */
  private int clickCount = 0;

  public PlaybarClickListener(PlayingBarManager playingBarManager) {
    owner = playingBarManager;
  }

  @Override
  public void onClick(final View view) {
    final AbsBaseActivity activity = owner.activity;
    PlayQueueBar tabController = owner.queueBar;
    // Assigned only in the kuqun branch.
    int role;
    PlayingBarManager.PlayingBarStateProvider stateProvider = owner.stateProvider;

    EventBus.getDefault().post(new PlayerStateEvent(true));
    EventBus.getDefault().post(new PlaybarEvent(304, null));

    if (owner.isFmMode()) {
      // Without the service flag, the FM branch shows a notice and returns before the button is
      // disabled.
      if (!UserVipHelper.isServiceFlag()) {
        if (activity != null) {
          DisplayUtils.showServiceUnavailable(activity);
        }
        return;
      } else {

        // When traffic confirmation is needed, a mobile-data warning is shown and nothing is
        // played.
        if (DisplayUtils.needsTrafficConfirm(activity)) {
          DisplayUtils.showMobileWarning(activity, "继续播放");
          return;
        }
        KGFmPlaybackServiceUtil.playNext(2);
        // The FM queue is refreshed only while the queue bar is showing.
        if (tabController.isShowing()) {
          tabController.refreshFmQueue();
        }

        //通知
        FmModuleHelper.reportStatistics(7,0L,0L,0,0);
        CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(KGApplication.getContext(),
                                                                CommonEasyTraceIds.PLAYBAR_FM_NEXT));
      }
    } else if (owner.isKuqunMode()) {
      role = PlaybackServiceUtil.getKuqunRole();
      //noinspection ConstantConditions
      if(DebugLog.DEBUG) DebugLog.debug("kim", "MediaActivity playbarNext----role:" + role);
      // Without network the click ends here, before buffering is shown.
      if (!NetworkUtils.ensureNetworkAvailable(activity)) {
        return;
      }
      owner.showBuffering();
      // Only roles 1 and 2 go on to switch the player; other roles only show buffering, then
      // continue to the button disable below.
      if (role == 1 || role == 2) {
        // If isFavAt holds for the current EQ preset and the role may not switch songs, a toast is
        // shown and the click stops. Otherwise the next button is disabled and the player index is
        // set.
        if (PlaybackServiceUtil.isFavAt(PlaybackServiceUtil.getEqPreset())) {
          if (DebugLog.DEBUG)
            DebugLog.info("milolog MediaActivity", "onClick --- role 1:" + role);
          if (!KuqunChatUtils.canSwitchSong(role)) {
              activity.showToast("打碟模式你无法切歌");
            return;
          }
        } else {
          if (DebugLog.DEBUG)
            DebugLog.info("milolog MediaActivity", "onClick --- role 2:" + role);
        }
        owner.setNextEnabled(false);
        // With no state provider, the player index is left unchanged.
        if (stateProvider != null) {
          PlaybackServiceUtil.setKuqunPlayerIndex(PlaybackServiceUtil.getEqPreset(),
                  stateProvider.getPlayer(owner.isKuqunMode()));
        }
      }
    } else {
      //普通音乐播放的时候
      BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                                                        EasyTraceIds.PLAYBAR_NEXT).setSource("播放条"));
      // Clears the queue bar's bitmap right away; the skip itself runs later on the task executor.
      tabController.setQueueBitmap(null, false);
      scheduleReset();
    }
    final View btn = view;
    // Blocks repeat taps for 400 ms. The early returns above skip this step.
    ViewUtils.disableTemporarily(btn, 400);

    // The threshold is inclusive: 1000 bytes sets network-only to false, and 999 sets it to true.
    if (BackgroundServiceUtil.isLoggedIn()) {
      // Sleep timer running: with a second or more of the requested time left the song switch is
      // unmarked; once it has run out (waiting for the song end) it is marked, cancelling it.
      if (BackgroundServiceUtil.getDownloadedBytes() >= 1000L) {
        BackgroundServiceUtil.setNetworkOnly(false);
      } else {
        BackgroundServiceUtil.setNetworkOnly(true);
      }
    }
  }

  /**
   * Bumps the counter under the lock and queues a task that captures the new value. For example,
   * if two quick clicks give 1 and 2 before either task runs, the first task sees 2 ≠ 1 and
   * returns, and the second calls next once.
   */
  private void scheduleReset() {
    final int expected;
    synchronized (this) {
      expected = ++clickCount;
    }
    TaskExecutor.getInstance().execute(
      new Runnable() {

        @Override
        public void run() {
          synchronized (PlaybarClickListener.this) {
            final int current = clickCount;
            if (expected != current) {
              return;
            }
            // The counter can only go negative after wrapping past Integer.MAX_VALUE; this resets
            // it to 0.
            if (current < 0) {
              clickCount = 0;
            }
          }
          // Called outside the lock, so the service call doesn't hold the listener's monitor.
          PlaybackServiceUtil.next();
        }

      });
  }
}

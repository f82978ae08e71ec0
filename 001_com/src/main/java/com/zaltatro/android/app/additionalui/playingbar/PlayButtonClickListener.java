/*
 * Handles taps on the playing bar's play/pause button. The action depends on the current mode: FM,
 * kuqun, or normal queue playback. Each tap first posts an interaction event and a PlaybarEvent,
 * and records the play source. It then reads the activity, state provider and listener from the
 * PlayingBarManager fields. FM taps pause or start the FM service. Kuqun taps pause kuqun music or
 * start it with buffering shown. Normal taps go through startPlayback, which picks one action from
 * the playback service state.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.event.PlayBarInteractionEvent;
import com.zaltatro.android.app.playbar.PlaybarEvent;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

class PlayButtonClickListener implements View.OnClickListener {

	private PlayingBarManager playingBar;

	public PlayButtonClickListener(PlayingBarManager playingBar) {
		this.playingBar = playingBar;
	}

	@Override
	public void onClick(View v) {
		EventBus.getDefault().post(new PlayBarInteractionEvent(true));
		ViperChargeSource.updatePlaySource(PlaybackServiceUtil.getPlaySource());
		AbsBaseActivity activity = playingBar.activity;
		PlayingBarManager.PlayingBarStateProvider stateProvider = playingBar.stateProvider;
		PlayingBarManager.PlayingBarListener listener = playingBar.listener;
		EventBus.getDefault().post(new PlaybarEvent(304, null));

		// FM branch: pauses when FM is playing. Otherwise it loads a source if needed, checks the
		// service flag, and on mobile data asks for confirmation before playing.
		if (playingBar.isFmMode()) {
			if (KGFmPlaybackServiceUtil.isPlaying()) {
				KGFmPlaybackServiceUtil.pause();
				// 执行暂停逻辑
				CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
						KGApplication.getContext(), CommonEasyTraceIds.FM_PAUSE));
			} else {
				// With no channel list loaded, the cached FM source and its params are set before
				// any play call.
				if (KGFmPlaybackServiceUtil.getKGFmChannelList() == null) {
					KGFmPlaybackServiceUtil.setKGFmDataSource(
							FmModuleHelper.getCachedSource(),
							FmModuleHelper.getCachedSourceParams());
				}
				// Without the service flag nothing plays. The unavailable notice appears only when
				// an activity is at hand.
				if(!UserVipHelper.isServiceFlag()) {
                    if(activity != null) {
                        DisplayUtils.showServiceUnavailable(activity);
                    }
                    return;
                }
				// 执行播放逻辑
				if (DisplayUtils.needsTrafficConfirm(activity)) {
					// On mobile data, playing is deferred to the warning's confirm button. Its
					// handler repeats the play, trace, disable and report steps itself, and the
					// return below skips the shared ones.
					DisplayUtils.showMobileWarning(activity, "继续播放",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									KGFmPlaybackServiceUtil.playKGFm();
									CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
											KGApplication.getContext(), CommonEasyTraceIds.FM_PLAY));
									// Here v is the warning's button view, not the playing bar's
									// play button.
									ViewUtils.disableTemporarily(v, 400);
									FmModuleHelper.reportStatistics(7, 0,0,0,0);
								}
							});
					return;
				} else {
					KGFmPlaybackServiceUtil.playKGFm();
					CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
							KGApplication.getContext(), CommonEasyTraceIds.FM_PLAY));
				}
			}
			// Shared by the pause path and the direct play path: the tapped button is disabled for
			// 400 ms and FM statistics are reported.
			ViewUtils.disableTemporarily(v, 400);
			FmModuleHelper.reportStatistics(7,0,0,0,0);
		} else {
			// Normal queue handling runs only when the bar is not in kuqun mode and the service
			// does not report kuqun playback. Either one sends the tap to the kuqun branch.
			if (!playingBar.isKuqunMode() && !PlaybackServiceUtil.isKuqunPlaying()) {
				// 统计“播放条-播放”
				BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
						EasyTraceIds.PLAYING_BAR_PLAY).setSource("播放条"));

				startPlayback(activity, listener);
				ViewUtils.disableTemporarily(v, 400);
			} else {
				// Volume is set to 1 unless kuqun playback is already running.
				if (!PlaybackServiceUtil.isKuqunPlaying()) {
					PlaybackServiceUtil.setKuqunVolume(1);
				}
				if (PlaybackServiceUtil.isPlaying()) {
					ViewUtils.disableTemporarily(v, 400);
					PlaybackServiceUtil.pauseKuqunMusic();
				} else {
					// With no network the tap ends here, before the buffering indicator is shown.
					if (!NetworkUtils.ensureNetworkAvailable(activity)) {
						return;
					}
					playingBar.showBuffering();
					// A kuqun start is requested only when a state provider is set.
					if (stateProvider != null) {
						// An active PlaybackFlag starts with the stored KuqunPrefs id at volume 1.
						// Otherwise the service's EQ preset value is passed as the first argument.
						if (PlaybackFlag.isActive()) {
							PlaybackServiceUtil.setKuqunVolume(1);
							PlaybackServiceUtil.startKuqunPlay(
									KuqunPrefs.getInstance().getId(), null, "");
						} else {
							PlaybackServiceUtil.startKuqunPlay(
									PlaybackServiceUtil.getEqPreset(), null, "");
						}
					}
				}

				// The icon is refreshed after both a pause and a start request.
				playingBar.updatePlayPauseIcon();
				// 播放状态切换事件发送
				BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PLAYING_BAR_TOGGLE_PLAY));
			}
		}
	}

	/**
	 * Does nothing while the service is disconnected. Otherwise it takes the first matching case,
	 * in order: in loading-radio mode, show a toast. If the queue is empty, set queue mode 0 with
	 * shuffle. If playing, pause. If paused by the user, resume. Otherwise prepare or resume.
	 * Every case except the busy early return then hides buffering and refreshes the icon.
	 */
	private void startPlayback(AbsBaseActivity activity, PlayingBarManager.PlayingBarListener listener) {
		if (!PlaybackServiceUtil.isServiceConnected())
			return;
		if (PlaybackServiceUtil.isLoadingRadioMode()) {
			activity.showToast(R.string.show_tips_on_loading_mode);
		} else if (PlaybackServiceUtil.isQueueEmpty()) {
			PlaybackServiceUtil.setQueueMode(0);
			PlaybackServiceUtil.setShuffle(true);
		} else if (PlaybackServiceUtil.isPlaying()) {
			PlaybackServiceUtil.pause();
		} else if (PlaybackServiceUtil.isPausedByUser()) {
			PlaybackServiceUtil.play();
		} else {
			// While the service is both buffering and loading, the tap is ignored and the bar is
			// left as it is.
			if (PlaybackServiceUtil.isBuffering() && PlaybackServiceUtil.isLoading())
				return;
			if (!PlaybackServiceUtil.isPlayerReady()) {
				// With no track prepared in the player, the queue plays from the current index, or
				// from index 0 when the index is invalid.
				if (PlaybackServiceUtil.getQueuePosition() != PlayQueue.INVALID_INDEX) {
					PlaybackServiceUtil.playAll(
							activity.getApplicationContext(),PlaybackServiceUtil.getQueue(),
							PlaybackServiceUtil.getQueuePosition(), 0, false,
							activity.getMusicFeesDelegate());
				} else {
					PlaybackServiceUtil.playAll(
							activity.getApplicationContext(),PlaybackServiceUtil.getQueue(), 0, 0,
							false, activity.getMusicFeesDelegate());
				}
			} else {
				// A prepared player simply resumes.
				PlaybackServiceUtil.play();
			}
		}
		playingBar.hideBuffering();
		playingBar.updatePlayPauseIcon();
	}
}

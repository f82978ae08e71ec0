/*
 * Coordinates pausing, resuming and ducking the app's players when audio focus changes, a phone
 * call rings or connects, or a headset is plugged in or becomes noisy. The focus listener routes
 * each focus change to a handler method, and the call listener marks call pauses through
 * pauseForCall. Both paths end in pausePlay, which decides whether playback should come back later
 * and records the wired-headset state. A later focus gain runs resumeAfterCall, and onPhoneOff
 * then restarts playback only if the headset situation still allows it. The shared flags are
 * pausedByPhone (guarded by phoneStateLock), focusLossPending, pausedForCall and volumeReduced;
 * abandonFocus acts only after requestFocus, and the broadcast receiver is active only between
 * registerReceiver and unregisterReceiver.
 */
package com.zaltatro.framework.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.extra.ExtraPlaybackUtil;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PhoneAndHeadsetListener {

	private final String logTag = PhoneAndHeadsetListener.class.getSimpleName();

	private AudioManager audioManager = null;
	/**
	 * Set by pausePlay to whether playback should be restarted after the interruption; onPhoneOff
	 * reads it and always clears it.
	 */
	private boolean pausedForCall = false;
	/**
	 * Only consulted in onPhoneOff, where it triggers the MV resume broadcast when pausedForCall
	 * is false, and is then cleared.
	 */
	private boolean resumeMvAfterCall = false;
	private Context context = null;

	/**
	 * audioManager may come back null here; every method that uses it fetches it again before
	 * giving up.
	 */
	public PhoneAndHeadsetListener(Context context) {
		this.context = context;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Has an effect only when a call pause or a pending focus loss was recorded; otherwise
	 * resumeAfterCall returns at once.
	 */
	public  void onFocusGain() {
		resumeAfterCall();
	}

	public  void onFocusLoss() {

		// An active or ringing call turns the loss into a call pause, so the next focus gain can
		// resume playback. Without a call, playback is paused only when the user setting disallows
		// continuing.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int state = tm.getCallState();
			if (state == TelephonyManager.CALL_STATE_RINGING ||
					state == TelephonyManager.CALL_STATE_OFFHOOK) {
				pauseForCall();
			} else {
				pauseIfNoCall();
			}
			syncPlaybackState();
			if (DebugLog.DEBUG) {
				DebugLog.e(logTag, "Callstate : " + tm.getCallState());
			}

		} else {

			// When no telephony service exists, syncPlaybackState is not run on this path.
			pauseIfNoCall();

		}
	}
	/**
	 * Acts only when the Kuqun module is loaded: a live Kuqun session gets setSortOrder(false, 4)
	 * and notification 1002 cancelled, while a Kuqun that is merely playing is cleared.
	 */
	private void syncPlaybackState() {
		if (PlaybackServiceUtil.isKuqunModuleLoaded()) {
			if (PlaybackServiceUtil.isKuqunLive()) {
				PlaybackServiceUtil.setSortOrder(false, 4);
				NotificationHelper.getInstance()
						.cancel(1002);

			} else if (PlaybackServiceUtil.isKuqunPlaying()) {
				PlaybackServiceUtil.clearKuqun();
			}
		}
	}

	/**
	 * pausedByPhone is left untouched, so a later focus gain resumes only if focusLossPending was
	 * already set.
	 */
	private void pauseIfNoCall() {
		if (!AudioSettingsPreferences.getInstance().isContinuePlayWhenInterrupt()) {
			if (PlaybackServiceUtil.isPlaying()) {
				pausePlay();
			}
		}
	}

	/**
	 * Marks the loss as pending so the next focus gain goes through onPhoneOff, but drops the mark
	 * when neither music nor radio is playing. Worked case: music is playing and the continue
	 * setting is off, so pending is true and pausePlay sets pausedForCall; a later gain then
	 * resumes playback.
	 */
	private void onTransientFocusLoss(){


		focusLossPending = true;

		if (!PlaybackServiceUtil.isPlaying() && !PlaybackServiceUtil.isRadioPlaying()) {
			focusLossPending = false;
		}

		if (!AudioSettingsPreferences.getInstance().isContinuePlayWhenInterrupt()) {
			if (PlaybackServiceUtil.isPlaying()) {
				pausePlay();
			}
		}

	}

	/**
	 * Ducks only while the player is loading. reduceVolume sets volumeReduced to true itself, so
	 * the flag ends true whenever this branch runs.
	 */
	private void onDuckFocusLoss(){
		if (PlaybackServiceUtil.isLoading()) {
			volumeReduced = true;
			if (!PlaybackServiceUtil.isPlaying() && !PlaybackServiceUtil.isRadioPlaying()) {
				volumeReduced = false;
			}
			reduceVolume();
		}
	}

	/**
	 * While USB is connected no request is made and focusRequested keeps its old value.
	 */
	public void requestFocus() {
		if(PlaybackServiceUtil.isUsbConnected()){
			return;
		}
		if (null == audioManager) {

			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		if (null == audioManager) {

			return;
		}
		// The value returned by requestAudioFocus is not read; focusRequested becomes true once
		// the call is made.
		audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		focusRequested = true;
	}

	/** Whether this listener holds the audio focus: requested and not abandoned since. */
	public boolean isFocusGranted() {
		return focusRequested;
	}

	public void abandonFocus() {
		if(PlaybackServiceUtil.isUsbConnected()){
			return;
		}
		if (null == audioManager) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		if (null == audioManager) {
			return;
		}
		// Abandons only after a request, so repeated calls, or a call made before any request, do
		// nothing.
		if (focusRequested) {
			audioManager.abandonAudioFocus(audioFocusListener);
			focusRequested = false;
		}
	}


	/**
	 * Maps each focus change to a handler method; AUDIOFOCUS_GAIN_TRANSIENT is only logged.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "onAudioFocusChange:" + focusChange);
			}
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				// Pause playback
				if (DebugLog.DEBUG) {
					DebugLog.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT");
				}
				PhoneAndHeadsetListener.this.onTransientFocusLoss();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (DebugLog.DEBUG) {
					DebugLog.d(logTag, "AUDIOFOCUS_GAIN");
				}
				// Resume playback or restore volume
				PhoneAndHeadsetListener.this.onFocusGain();
				// Clearing pending messages first leaves a single restore, run 700 ms after the
				// latest gain.
				if (volumeReduced) {
					volumeHandler.removeMessages(0);
					volumeHandler.sendEmptyMessageDelayed(0, 700);
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				if (DebugLog.DEBUG) {
					DebugLog.d(logTag, "AUDIOFOCUS_LOSS");
				}
				PhoneAndHeadsetListener.this.onFocusLoss();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				if (DebugLog.DEBUG) {
					DebugLog.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				}
				// Lower the volume
				PhoneAndHeadsetListener.this.onDuckFocusLoss();
			} else if(focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT){
				if (DebugLog.DEBUG) {
					DebugLog.d(logTag, "AUDIOFOCUS_GAIN_TRANSIENT");
				}
			}
		}
	};

	private boolean headsetInsertedWhenPhoning= false; // 是否打电话的时候插入耳机
	/**
	 * Lets a focus gain resume playback without a call mark; resumeAfterCall clears it.
	 */
	private boolean focusLossPending= false;
	private boolean focusRequested = false;
	private boolean audioFlag = false;


	/**
	 * Ringing and off-hook both go to pauseForCall, which ignores the second one, so a ringing
	 * call that is then answered pauses only once.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {

			if (DebugLog.DEBUG) {
				DebugLog.d(logTag, "PhoneStateListener: onCallStateChanged: state = " + state + ", incomingNumber = "
						+ incomingNumber);
			}
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					pauseForCall();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					pauseForCall();
					break;
				// Idle clears the call mark and leaves a pending resume; playback resumes on the
				// following focus gain, not here.
				case TelephonyManager.CALL_STATE_IDLE:
					synchronized (phoneStateLock) {
						if (pausedByPhone) {
							pausedByPhone = false;
							focusLossPending = true;
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * A zero-length array used only as the monitor for pausedByPhone.
	 */
	private final byte[] phoneStateLock = new byte[0];
	private boolean pausedByPhone = false;

	public boolean isInCall() {
		synchronized (phoneStateLock) {
			return pausedByPhone;
		}
	}


	/**
	 * The mark is set under the lock, but pausePlay runs outside it, so playback calls never hold
	 * the lock.
	 */
	private void pauseForCall() {

		synchronized (phoneStateLock) {
			if (pausedByPhone) {
				return;
			}
			pausedByPhone = true;

		}
		pausePlay();
	}

	private void resumeAfterCall() {

		synchronized (phoneStateLock) {
			if (!pausedByPhone && !focusLossPending) {
				return;
			}
			pausedByPhone = false;
			focusLossPending = false;
		}
		onPhoneOff();
	}

	/**
	 * Does nothing while USB is connected. For owner 0, playback is marked for resuming when music
	 * is playing, already marked, or live Kuqun is playing, but only if the play time is
	 * non-negative and DLNA is not connected. For example, a track playing at a non-negative
	 * position with DLNA off gives true, and the same track with DLNA on gives false. For owner 1,
	 * a playing KGFm or an earlier mark sets it; any other owner leaves it unchanged.
	 */
	private void pausePlay() {

		if(PlaybackServiceUtil.isUsbConnected()){
			DebugLog.e(logTag,"pasuePlay() :  usb独占下  不暂停");
			return;
		}
		// 判断当前播放器的状态
		int type = PlayerOwner.getInstance().getOwner();
		// 暂停并记录
		if (type == 0) {
			pausedForCall =  (PlaybackServiceUtil.isPlaying() || pausedForCall|| isSpecialPlaybackActive())
											&& (PlaybackServiceUtil.getCurrentPlayTime() >= 0 && !PlaybackServiceUtil.isDlnaConnected());


		} else if (PlayerOwner.getInstance().getOwner() == 1) {
			pausedForCall = KGFmPlaybackServiceUtil.isKGFmPlaying() || pausedForCall;
		}

		// Captured at pause time so onPhoneOff can tell whether the headset was pulled out during
		// the interruption.
		headsetInsertedWhenPhoning = isHeadsetPlugged();
		if (DebugLog.DEBUG) {
			DebugLog.e(logTag, "isHeadsetInsertedWhenPhoning : " + headsetInsertedWhenPhoning);
		}

		// While DLNA is connected nothing is paused here; only syncPlaybackState runs.
		if (!PlaybackServiceUtil.isDlnaConnected()) {

			pauseForHeadset();
		}

		syncPlaybackState();

	}


	private boolean isHeadsetPlugged() {


		if (null == audioManager) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		if (null == audioManager) {
			return false;
		}
		return audioManager.isWiredHeadsetOn();
	}

	private void onPhoneOff() {
		if (DebugLog.isLoggable()) {
			DebugLog.e(logTag, "onPhoneOff isInsertedHeadset : " + isHeadsetPlugged());

			if (DebugLog.DEBUG) {
				DebugLog.e(logTag, "onPhoneOff isHeadsetInsertedWhenPhoning : " + headsetInsertedWhenPhoning);
			}
			if (DebugLog.DEBUG) {
				DebugLog.e(logTag, "mResumeMVAfterPhoneCall : " + resumeMvAfterCall);
			}
		}

		// Resumes when a headset is plugged in now, or when none was plugged in at pause time.
		// Example: headset in at call start and out during the call gives false || !true, so
		// nothing restarts. The three flags below are reset in every case.
		if (isHeadsetPlugged() || !headsetInsertedWhenPhoning) {
			if (pausedForCall) {
				resumePlayback();
			} else if (resumeMvAfterCall) {
				BroadcastUtils.send(new Intent("mv_phone_resum_mvplay"));
			}
		}

		pausedForCall = false;
		resumeMvAfterCall = false;
		headsetInsertedWhenPhoning = false;
	}

	public boolean isPausedForCall() {
		return pausedForCall;
	}

	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		// onReceive acts only on the headset plug and becoming-noisy actions; other matched
		// actions return without effect.
		intentFilter.addAction("com.android.alarmclock.ALARM_ALERT");
		// 插拔耳机广播
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

		intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

		BroadcastUtils.registerReceiver2(headsetReceiver, intentFilter);

	}

	public void unregisterReceiver() {
		// Any exception from unregistering is swallowed, so a call without a prior registration
		// does not propagate an error.
		try {
			BroadcastUtils.unregisterGlobal(headsetReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Both are read and then cleared in onHeadsetPlugged.
	 */
	private boolean pendingResume = false;
	private boolean pendingHeadset = false;

	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();



			// Every broadcast is ignored while the playback service is not connected.
			if (!PlaybackServiceUtil.isServiceConnected()) {
				return;
			}

			// Headset intent
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// A missing extra defaults to 0, which, like Android's own unplug value of 0, is
				// not handled here; unplugging reaches this class through the becoming-noisy
				// action.
				int state = intent.getIntExtra("state", 0);

				if (DebugLog.DEBUG) {
					DebugLog.d(logTag, "Intent.ACTION_HEADSET_PLUG: state = " + state);
				}

				if (state != 0) {
					PhoneAndHeadsetListener.this.onHeadsetPlugged(context);
				}
			}
			// Headset intent2
			else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				boolean isBecomingNoisy = true;

				if (DebugLog.DEBUG) {
					DebugLog.d(logTag, "AudioManager.ACTION_AUDIO_BECOMING_NOISY: isBecomingNoisy = " + isBecomingNoisy);
				}

				if (isBecomingNoisy) {
					PhoneAndHeadsetListener.this.onBecomingNoisy();
				}

			}
		}
	};

	/**
	 * Pauses every player regardless of the continue-play setting and records no resume mark, so
	 * the next focus gain does not restart playback.
	 */
	private void onBecomingNoisy() {

		pauseForHeadset();
		// 拨出耳机
		if (PlaybackServiceUtil.isKuqunLive()) {
			PlaybackServiceUtil.setSortOrder(false, 2);
		}

	}


	/**
	 * Outside a call, a pending resume restarts playback at once; during a call, it is folded into
	 * pausedForCall so onPhoneOff resumes after the call. Both pending flags are cleared either
	 * way.
	 */
	private void onHeadsetPlugged(Context context) {

		if (!pausedByPhone) {
			if (pendingResume) {
				resumePlayback();
			} else if (pendingHeadset) {

			}

			if (PlaybackServiceUtil.isKuqunLive()) {
				PlaybackServiceUtil.setKuqunVolume(1);
			}
		} else {
			pausedForCall = pendingResume || pausedForCall;
		}

		pendingResume = false;
		pendingHeadset = false;
	}

	/**
	 * Pauses the MV player by broadcast, then the main player, KGFm and all extra players,
	 * whichever one is active.
	 */
	private void pauseForHeadset() {

		BroadcastUtils.send(new Intent("mv_headsetoff_pause_mvplay"));
		PlaybackServiceUtil.pause();
		KGFmPlaybackServiceUtil.pauseKGFm();
		ExtraPlaybackUtil.pauseAll();

	}

	private void resumePlayback() {

		if (PlayerOwner.getInstance().getOwner() == 0) {
			PlaybackServiceUtil.play();
			PlaybackServiceUtil.resumeKuqunMusic();

		} else if (PlayerOwner.getInstance().getOwner() == 1) {

			KGFmPlaybackServiceUtil.playKGFm();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this listener, so
	 * restoreVolume runs on that thread.
	 */
	private Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				restoreVolume();
			}
		}
	};

	private boolean volumeReduced = false;

	/**
	 * Scales to 0.2. A Kuqun whose getRecordTime() is 5 gets setSpeed instead of setVolumeRatio;
	 * when the main player is not playing, KGFm is tried first and then the extra players.
	 */
	private void reduceVolume() {
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "reduceVolumeForLossAudioFocus");
		}
		volumeReduced = true;
		if (PlaybackServiceUtil.isPlaying()) {
			if (PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.getRecordTime() == 5) {
				PlaybackServiceUtil.setSpeed(0.2F);
			} else {
				PlaybackServiceUtil.setVolumeRatio(0.2F);
			}

		} else {

			if (KGFmPlaybackServiceUtil.isKGFmPlaying()) {
				KGFmPlaybackServiceUtil.setKGFmVolume(0.2F);
			} else if(ExtraPlaybackUtil.isActive()){
				ExtraPlaybackUtil.setVolume(0.2F);
			}


		}
	}

	/**
	 * volumeReduced is cleared only in a branch that restores something; if nothing is playing it
	 * stays true, so the next focus gain schedules another restore.
	 */
	private void restoreVolume() {
		if (DebugLog.DEBUG) {
			DebugLog.d(logTag, "resumeVolumeForGetAudioFocus");
		}
		if (PlaybackServiceUtil.isPlaying()) {
			if (PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.getRecordTime() == 5) {
				PlaybackServiceUtil.setSpeed(1.0F);
				volumeReduced = false;
			} else {
				PlaybackServiceUtil.setVolumeRatio(1F);
				volumeReduced = false;
			}

		} else {

			if (KGFmPlaybackServiceUtil.isKGFmPlaying()) {
				KGFmPlaybackServiceUtil.setKGFmVolume(1F);
				volumeReduced = false;
			} else if(ExtraPlaybackUtil.isActive()){
				ExtraPlaybackUtil.setVolume(1F);
				volumeReduced = false;
			}
		}
	}

	private boolean isSpecialPlaybackActive() {
		return PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.isKuqunLive();
	}
}

/*
 * Runs a sleep-timer screen where the user picks off, one of four preset lengths, or a custom
 * hours-and-minutes length, what happens when time runs out, and whether the current song plays to
 * its end first. Each choice is saved through LoginManager or CommonSettingPrefs, pushed to
 * BackgroundServiceUtil, and announced as a local broadcast carrying the length in minutes. A
 * java.util.Timer ticks once a second, and every tick is posted to the main-thread handler, which
 * lowers millisLeft and refreshes the countdown text. Message 2 on that handler redraws the check
 * marks from selectedIndex. onResume reloads everything, so the screen picks up time that passed
 * while it was hidden.
 */
package com.zaltatro.android.app.sleepcountdown;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.Timer;
import java.util.TimerTask;

public class MusicAlarmFragment extends KGSwipeBackActivity implements View.OnClickListener {

	public static PendingIntent mToStopPendingIntent;
	public static PendingIntent mToExitPendingIntent;

	public static PendingIntent sPendingIntent;
	public static PendingIntent sDialogTipsPendingIntent;

	private AlarmTimePickerDialog customTimeDialog;
	private RelativeLayout turnOffLayout;
	private RelativeLayout customLayout;
	private TextView customText;
	private RelativeLayout afterTimingLayout;
	private TextView afterTimingText;
	private KGSlideMenuSkinLayout switchLayout;
	private TextView countdownText, closedText;
	
	private final int modeStop = 1;
	
	private final int modeExit = 2;
	
	private final int modeCustom = 3;

	/**
	 * Used as values of afterTimingMode in the switches below: 0 picks the "to stop" text and 1
	 * the "to exit" text, and any other value matches no case there.
	 */
	public final int MUSIC_ALARM_MODE_DEFAULT = 0;
	public final int MUSIC_ALARM_MODE_LIST = 1;
	public final int MUSIC_ALARM_MODE_CUSTOM = 2;

	/**
	 * Indexes afterTimingLabels, so it must stay 0 or 1 for the label lookups to succeed.
	 */
	private int afterTimingMode = 0;
	/**
	 * -1 means off, 0 to 3 is a position in listItemIds, and 5 means a custom length. The value is
	 * saved through LoginManager.
	 */
	private int selectedIndex = -1;

	private boolean stopAfterPlayed = true;
	/**
	 * Together these hold the last chosen length, which is also saved, and both are set to 0 when
	 * the timer is turned off.
	 */
	private int hours;
	private int minutes;

	/**
	 * Remaining time in milliseconds, seeded from the background service and lowered by 1000 on
	 * each tick; zero or less means no countdown.
	 */
	private long millisLeft;
	private Timer timer;
	/**
	 * Parallel with listItemTextIds: entry i is the 10, 20, 30 or 60 minute row, and its text is
	 * marked selected when selectedIndex equals i.
	 */
	private int[] listItemIds = new int[] { R.id.kg_music_alarm_list_item1,
			R.id.kg_music_alarm_list_item2, R.id.kg_music_alarm_list_item3,
			R.id.kg_music_alarm_list_item4 };
	private int[] listItemTextIds = new int[] {
			R.id.music_alarm_10min_txt,
			R.id.music_alarm_20min_txt,
			R.id.music_alarm_30min_txt,
			R.id.music_alarm_1h_txt };

	private String[] afterTimingLabels = { "停止播放", "退出APP" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadSettings must come before initViews, because initViews reads afterTimingMode and
		// stopAfterPlayed and the ticker needs countdownRunnable.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_alarm_activity);

		initTitleBar();
		loadSettings();
		initViews();

		getTitleDelegate().setTitle(R.string.navigation_more_musicalarm);
	}

	private void initTitleBar() {
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setSearchVisible(false);
	}

	private void loadSettings() {

		// Reads every saved choice and pushes the two behaviour flags to BackgroundServiceUtil, so
		// the service matches the preferences each time the screen is created or resumed.
		selectedIndex = LoginManager.getAlarmSelectedIndex();
		stopAfterPlayed = CommonSettingPrefs.getInstance().isStopAfterPlayed();
		BackgroundServiceUtil.setStopAfterPlayed(stopAfterPlayed);

		minutes = LoginManager.getAlarmMinutes();
		hours = LoginManager.getAlarmHours();
		// The service owns the live remaining time, so reopening the screen continues its
		// countdown rather than restarting from the chosen length.
		millisLeft = BackgroundServiceUtil.getSleepMillisLeft();

		afterTimingMode = CommonSettingPrefs.getInstance().getToDoAfterTiming();// 0 stop 1 exit
		BackgroundServiceUtil.setToDoAfterTiming(afterTimingMode);

		// Posted by the ticker after each decrement, so the text is redrawn from the
		// already-lowered value.
		countdownRunnable = new Runnable() {

			@Override
			public void run() {
				refreshCountdown();
			}
		};
	}

	private void initViews() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.viper.action.sleep.alarm.timer");
		filter.addAction(ACTION_STOP);
		filter.addAction(KGIntent.sleepModeDialogAction);
		// Registered once here and removed in onDestroy. The timer action is the same one
		// startTimer and cancelTimer send, but the receiver acts only on broadcasts that carry
		// from_dialog.
		BroadcastUtils.registerLocal(timerReceiver, filter);

		bindListItemClicks();

		turnOffLayout = (RelativeLayout) findViewById(R.id.music_alarm_turn_off);
		customLayout = (RelativeLayout) findViewById(R.id.music_alarm_custom);
		afterTimingLayout = (RelativeLayout) findViewById(R.id.music_alarm_after_timing);

		countdownText = (TextView) findViewById(R.id.music_alarm_countdown_txt);
		closedText = (TextView) findViewById(R.id.music_alarm_closed_txt);
		customText = (TextView) findViewById(R.id.music_alarm_item_text);

		afterTimingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAfterTimingDialog(afterTimingMode);
			}
		});

		afterTimingText = (TextView) findViewById(R.id.music_alarm_todo_after_timing_txt);
		afterTimingText.setText(afterTimingLabels[afterTimingMode]);

		switchLayout = (KGSlideMenuSkinLayout) findViewById(R.id.music_alarm_item_switch);
		switchLayout.setChecked(stopAfterPlayed);
		switchLayout.setSpecialPagePaletteEnable(true);
		switchLayout.updateSkin();
		switchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips the flag, saves it, informs the service, then repaints the switch so all
				// four stay in step.
				stopAfterPlayed = !stopAfterPlayed;
				CommonSettingPrefs.getInstance().setStopAfterPlayed(stopAfterPlayed);
				BackgroundServiceUtil.setStopAfterPlayed(stopAfterPlayed);

				switchLayout.setChecked(stopAfterPlayed);
				switchLayout.updateSkin();
				BackgroundServiceUtil.trackTask(new EasyTraceTask(context, stopAfterPlayed
						? EasyTraceIds.TIMER_STOP_AFTER_PLAYED_ON : EasyTraceIds.TIMER_STOP_AFTER_PLAYED_OFF));
				DebugLog.log("jdoe_musicalarm", "click stopAfterPlayedSwitch"
						+ (stopAfterPlayed ? "定时-打开播完整首再停止" : "定时-关闭播完整首再停止"));
			}
		});

		turnOffLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 只有原来不是关闭才算
				if (selectedIndex != -1) {
					BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.TIMER_CLOSE));
				}

				// The field is cleared before cancelTimer, so restartTicker sees the off state and
				// stops the Timer.
				selectedIndex = -1;
				LoginManager.setAlarmSelectedIndex(Integer.valueOf(selectedIndex));
				minutes = 0;
				hours = 0;
				LoginManager.setAlarmMinutes(minutes);
				LoginManager.setAlarmHours(hours);
				// Removing any pending message 2 before sending keeps at most one redraw queued.
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
				cancelTimer();
			}
		});

		customLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showCustomTimeDialog();
			}
		});
	}

	private void showAfterTimingDialog(int mode) {
		sleepCountdownDialog = new AfterTimingActionDialog(context, mode);
		sleepCountdownDialog.setTitleText("定时结束后");
		sleepCountdownDialog.setNegativeText("取消");
		sleepCountdownDialog.setListener(new AfterTimingActionDialog.OnOptionSelectedListener() {

			@Override
			public void onOptionSelected(int index) {
				// The chosen row index becomes the new mode; setCountdownTips then rewrites the
				// countdown line with the matching suffix.
				afterTimingMode = index;
				CommonSettingPrefs.getInstance().setToDoAfterTiming(afterTimingMode);
				afterTimingText.setText(afterTimingLabels[afterTimingMode]);
				BackgroundServiceUtil.setToDoAfterTiming(afterTimingMode);
				setCountdownTips();
			}
		});
		sleepCountdownDialog.setDialogListener(new DialogListener() {
			@Override
			public void onNegativeClick() {
				if (sleepCountdownDialog != null) {
					sleepCountdownDialog.dismiss();
					sleepCountdownDialog = null;
				}
			}

			@Override
			public void onOptionClick(DialogOption option) {
			}
		});
		sleepCountdownDialog.show();
	}

	private AfterTimingActionDialog sleepCountdownDialog;

	/**
	 * The picker opens preset to the current hours and minutes, and its listener is attached right
	 * after show.
	 */
	private void showCustomTimeDialog() {
		customTimeDialog = new AlarmTimePickerDialog(context);
		updateCustomDialogTitle();
		customTimeDialog.setNegativeText("取消");
		customTimeDialog.addOption(new DialogOption("确定"));
		customTimeDialog.setTime(this.hours, this.minutes);
		customTimeDialog.show();
		customTimeDialog.setDialogListener(new DialogListener() {
			@Override
			public void onOptionClick(DialogOption option) {
				onCustomTimeConfirmed();
			}

			@Override
			public void onNegativeClick() {
				dismissCustomTimeDialog();
			}
		});
	}

	/**
	 * Picks the title from afterTimingMode; a value other than 0 or 1 leaves the dialog's default
	 * title.
	 */
	private void updateCustomDialogTitle() {
		switch (afterTimingMode) {
		case MUSIC_ALARM_MODE_DEFAULT:
			customTimeDialog.setTitleRes(R.string.music_alarm_custom_to_stop);
			break;
		case MUSIC_ALARM_MODE_LIST:
			customTimeDialog.setTitleRes(R.string.music_alarm_custom_to_exit);
			break;
		}
	}

	private void onCustomTimeConfirmed() {
		if (customTimeDialog != null) {
			int min = customTimeDialog.getMinute();
			int hour = customTimeDialog.getHour();
			// A length of 0 hours 0 minutes is ignored, leaving the previous timer state
			// unchanged.
			if (hour > 0 || min > 0) {
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.TIMER_CUSTOM));
				// 5 表示自定义时长
				selectedIndex = 5;

				LoginManager.setAlarmSelectedIndex(Integer.valueOf(selectedIndex));

				// selectedIndex is already 5 at this point, which restartTicker needs before it
				// will start the Timer. For example, 1 h 30 min gives (60 + 30) * 60 * 1000 =
				// 5,400,000 ms.
				this.minutes = min;
				this.hours = hour;
				startTimer((long) ((hours * 60 + minutes)* 60* 1000));

				LoginManager.setAlarmMinutes(minutes);
				LoginManager.setAlarmHours(hours);
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			}
		}
	}

	private void dismissCustomTimeDialog() {
		if (customTimeDialog != null) {
			customTimeDialog.dismiss();
			customTimeDialog = null;
		}
	}

	private void bindListItemClicks() {
		for (int i = 0; i < listItemIds.length; i++) {
			findViewById(listItemIds[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the four preset rows use this activity as their click listener, so every id here
		// comes from listItemIds.
		onListItemClicked(view.getId());
	}

	/**
	 * Maps the clicked id to its row position, then follows the same path as a custom confirm:
	 * save the index, start the timer and redraw. The row at index 1 gives 20 minutes, or
	 * 1,200,000 ms. The usage event is logged only when a different row was chosen.
	 */
	private void onListItemClicked(int id) {
		// These locals shadow the fields; the fields are written only after a match, so an unknown
		// id changes nothing.
		int minutes = 0, hours = 0, index = 0;
		for (int i = 0; i < listItemIds.length; i++) {
			if (id == listItemIds[i]) {
				index = i;
				switch (i) {
				case 0:
					hours = 0;
					minutes = 10;
					if (selectedIndex != index) {
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
								EasyTraceIds.TIMER_10_MIN));
					}
					break;
				case 1:
					hours = 0;
					minutes = 20;
					if (selectedIndex != index) {
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
								EasyTraceIds.TIMER_20_MIN));
					}
					break;
				case 2:
					hours = 0;
					minutes = 30;
					if (selectedIndex != index) {
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
								EasyTraceIds.TIMER_30_MIN));
					}
					break;
				case 3:
					hours = 1;
					minutes = 0;
					if (selectedIndex != index) {
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
								EasyTraceIds.TIMER_1_HOUR));
					}
					break;
				default:
					break;
				}
				selectedIndex = index;

				LoginManager.setAlarmSelectedIndex(Integer.valueOf(selectedIndex));

				this.minutes = minutes;
				this.hours = hours;
				startTimer((long) ((hours * 60 + minutes)* 60* 1000));

				LoginManager.setAlarmMinutes(this.minutes);
				LoginManager.setAlarmHours(this.hours);
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Marks at most one preset row; off (-1) and custom (5) match no position, so all four marks
	 * are cleared.
	 */
	private void updateListItemStates() {
		for (int i = 0; i < listItemIds.length; i++) {
			View layout = this.findViewById(listItemIds[i]);
			layout.findViewById(R.id.music_alarm_item_checked).setVisibility(
					selectedIndex == i ? View.VISIBLE : View.GONE);
			
			findViewById(listItemTextIds[i]).setSelected(selectedIndex == i);
		}

	}

	/**
	 * Message 2 redraws the off and custom rows from selectedIndex, then the preset rows.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (selectedIndex != -1) {
					turnOffLayout.findViewById(R.id.music_alarm_item_checked).setVisibility(View.GONE);
					closedText.setSelected(false);

					if (selectedIndex == 5) {
						customLayout.findViewById(R.id.music_alarm_item_checked).setVisibility(View.VISIBLE);
						customText.setSelected(true);

						TextView subText = (TextView) customLayout.findViewById(R.id.music_alarm_item_subtext);
						subText.setVisibility(View.VISIBLE);

						// Builds the custom subtitle from whichever parts are non-zero: 1 h 5 min
						// shows "1小时5分", and 2 h 0 min shows "2小时".
						String text = "";
						if (hours != 0) {
							text = hours + "小时";
						}
						if (minutes != 0) {
							text += minutes + "分";
						}
						subText.setText(text);
					} else {
						customLayout.findViewById(R.id.music_alarm_item_checked).setVisibility(View.GONE);
						customLayout.findViewById(R.id.music_alarm_item_subtext).setVisibility(View.GONE);
						customText.setSelected(false);
					}

				} else {
					turnOffLayout.findViewById(R.id.music_alarm_item_checked).setVisibility(View.VISIBLE);
					customLayout.findViewById(R.id.music_alarm_item_checked).setVisibility(View.GONE);
					customLayout.findViewById(R.id.music_alarm_item_subtext).setVisibility(View.GONE);
					countdownText.setText(R.string.music_alarm_closed);
					closedText.setSelected(true);
					customText.setSelected(false);
				}
				updateListItemStates();
				break;
			}
		}
	};

	public void setCountdownTips() {
		// The text is the formatted remaining time plus a suffix chosen by afterTimingMode; once
		// time is up it falls back to the closed text.
		if (millisLeft > 0) {
			switch (afterTimingMode) {
			case MUSIC_ALARM_MODE_DEFAULT:
				countdownText.setText(formatTime(millisLeft)+ getResources().getString(
								R.string.music_alarm_to_stop));
				
				break;
			case MUSIC_ALARM_MODE_LIST:
				countdownText.setText(formatTime(millisLeft)+ getResources().getString(
						R.string.music_alarm_to_exit));
				break;
			}
		} else {
			countdownText.setText(getResources().getString(R.string.music_alarm_closed));
		}
	}

	private void startTimer(long millis) {
		// A length of zero or less does nothing. The service gets the length in milliseconds,
		// while the broadcast carries whole minutes: 600,000 ms gives 10.
		if (millis > 0) {
			millisLeft = millis;
			restartTicker(false);
			BackgroundServiceUtil.setSleepTimerMillis(millisLeft);
			BroadcastUtils.send(new Intent("com.zaltatro.viper.action.sleep.alarm.timer").putExtra(
					"alarm_time", millis / 1000/60));
		}
	}
	
	private void cancelTimer() {
		// Zeroing millisLeft first makes restartTicker stop the Timer. The broadcast carries 0
		// without from_dialog, so this screen's own receiver ignores it.
		millisLeft = 0;
		restartTicker(false);
		BackgroundServiceUtil.setSleepTimerMillis(0);

		BroadcastUtils.send(new Intent(
				"com.zaltatro.viper.action.sleep.alarm.timer")
				.putExtra("alarm_time", 0));
	}

	private String formatTime(long millis) {
		String formatTime = null;

		// Sub-second parts are dropped. For example, 605,000 ms is 605 s and shows "10:05", while
		// 3,725,000 ms is 3725 s and shows "1:02:05".
		long seconds = millis / 1000;

		if (seconds < 3600) {
			Object[] obj = { seconds / 60, seconds % 60 };
			formatTime = String.format("%1$02d:%2$02d", obj);
		} else {
			Object[] obj = { seconds / 3600, seconds % 3600 / 60,
					seconds % 60 };
			formatTime = String.format("%1$01d:%2$02d:%3$02d", obj);
		}
		return formatTime;
	}

	private void restartTicker(boolean first) {
		// The first tick after resume comes after 500 ms, and later ticks follow every 1000 ms.
		int delay = first ? 500 : 1000;
		// Any earlier Timer is cancelled before a new one starts, so only one ticker runs at a
		// time. The text is refreshed at once rather than waiting for the first tick.
		if (millisLeft > 0 && selectedIndex != -1) {
			if (timer != null) timer.cancel();
			refreshCountdown();
			// Each Timer is kept in a final local, so ticks from a Timer that has been replaced or
			// cancelled can be recognised on the handler.
			final Timer ticker = new Timer();
			timer = ticker;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The Timer runs on its own thread, so the decrement and the UI update are both
					// posted to handler. The UI update is posted after the decrement.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Drops a tick that was already queued by a replaced Timer or that
							// arrives after time ran out, so no extra second is taken off.
							if (timer != ticker || millisLeft <= 0) {
								return;
							}
							millisLeft -= 1000;
							if (DebugLog.isDebug) {
								DebugLog.log("AliceW", "mMilliLeft:" + millisLeft);
							}
						}
					});
					// Once millisLeft reaches zero, refreshCountdown turns the timer off and
					// redraws the screen.
					handler.post(countdownRunnable);
				}
			}, delay, 1000);
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	private Runnable countdownRunnable;

	private void refreshCountdown() {
		// When time is up or the timer is off, it clears the selection and calls restartTicker.
		// Because millisLeft is 0 there, restartTicker only cancels the Timer and never calls back
		// here.
		if (millisLeft > 0 && selectedIndex != -1) {
			setCountdownTips();
		} else {
			selectedIndex = -1;
			millisLeft = 0;
			restartTicker(false);
			handler.removeMessages(2);
			handler.sendEmptyMessage(2);
		}
	}

	private static final String ACTION_STOP = "music_alarm_stop_action";
	private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zaltatro.viper.action.sleep.alarm.timer".equals(action)) {
				// The extra is read as an int and widened, so only a zero sent by the dialog side
				// resets the screen to off.
				long alarm_time = intent.getIntExtra("alarm_time", 0);
				boolean fromDialog = intent.getBooleanExtra("from_dialog", false);
				if (alarm_time == 0 && fromDialog) {
					selectedIndex = -1;
					millisLeft = 0;
					restartTicker(false);
					handler.removeMessages(2);
					handler.sendEmptyMessage(2);
				}
			}
			else if (KGIntent.sleepModeDialogAction.equals(action)) {
				// Closes this screen when the sleep-mode dialog action arrives.
				finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Cancelling the Timer stops it from posting ticks to the handler after the screen is
		// gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		BroadcastUtils.unregisterReceiver(timerReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		ApmReporter.getInstance().recordTime(ApmDataEnum.APM_ENTER_TIMER_CLOSE, -2L);
		refreshOnResume();
	}
	
	private void refreshOnResume() {
		// Reloads the remaining time from the service, then restarts the ticker with the shorter
		// first delay and redraws the marks.
		loadSettings();
		setCountdownTips();
		restartTicker(true);	
		handler.removeMessages(2);
		handler.sendEmptyMessage(2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The menu key is consumed, so it does nothing on this screen.
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean hasPlayingBar() {
		return false;
	}

	public boolean hasMenu() {
		return false;
	}

}

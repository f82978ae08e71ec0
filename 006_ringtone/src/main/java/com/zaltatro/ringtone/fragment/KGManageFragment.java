/*
 * Shows the ringtone management screen: a header with the current call, message and alarm
 * ringtones plus a history entry, above a menu list built by ManageAdapter. Loading is split
 * across two handlers. Codes sent to workHandler (1, 2, 4, 11, 23) match what
 * handleBackgroundMessage handles, and it reads prefs, the database or the network. It then posts
 * codes 1, 2, 4 or 22 to uiHandler, and handleMessage uses those to refresh the views. A local
 * broadcast receiver, live from onCreateView to onDestroyView, re-queues the same codes when
 * ringtone data or SIM state changes.
 */
package com.zaltatro.ringtone.fragment;

import java.io.File;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.business.unicom.UnicomAccount;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.module.ringtone.model.RingtoneInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileValidator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.adapter.ManageAdapter;
import com.zaltatro.ringtone.protocol.ClickStats;
import com.zaltatro.ringtone.util.CarrierUtils;
import com.zaltatro.ringtone.util.RingtonePrefs;
import com.zaltatro.ringtone.util.PathUtil;
import com.zaltatro.ringtone.database.RingtoneDao;

import java.util.ArrayList;

public class KGManageFragment extends RingtoneSubFragmentBase {

	/**
	 * Kept from onCreateView because initViews runs later, in onActivityCreated, and inflates the
	 * header with it.
	 */
	private LayoutInflater inflater;
	private static KGManageFragment sInstance;

	public KGManageFragment() {
		if (sInstance != null)
			sInstance = this;
	}

	private Activity activity;
	private ManageAdapter adapter;
	private View headView;
	private ListView listView;

	private RelativeLayout callView;
	private RelativeLayout messageView;
	private RelativeLayout alarmView;
	private RelativeLayout memoryView;
	private ArrayList<String> menuItems = new ArrayList<String>();
	/**
	 * Last ringback info fetched for code 11; set only when the fetch returns a non-empty ring id.
	 */
	private RingtoneInfo ringtone;

	private String channel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Must run before initViews, which reads activity and relies on PathUtil having been set
		// up here.
		View view = inflater.inflate(R.layout.ring_activity_meanage, null);
		activity = getActivity();
		PathUtil.setup(activity, FileValidator.getDefaultPath());
		// Registered on every view creation and unregistered in onDestroyView.
		registerReceiver();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Failures in the data collector are swallowed so that collecting never stops
				// navigation.
				DataCollector.getForeCollector().onClick(v);
			} catch (Throwable e) {
			}
			handleClick(v);
		}

		public void handleClick(View v) {
			// Code 23 is queued before the view id is checked, so every header tap sends the click
			// stat, including taps on the history row.
			workHandler.sendEmptyMessage(23);
			Bundle bundle = new Bundle();
			if (v.getId() == R.id.call_view) {
				if (DebugLog.enabled) {
					DebugLog.print("abc_ring_bi", "bi统计：点击我的页面当前来电");
				}
				// The call row reads its tag from callView itself, while the message and alarm
				// rows read theirs from their inner text views, matching where handleMessage
				// stores each ringtone. The tag is null until a valid ringtone has been shown.
				bundle.putSerializable("Ringtone",
						(Ringtone) callView.getTag());
				bundle.putString("type", "type_call");
				startFragment(ManageDetailFragment.class, bundle);
				if (DebugLog.enabled) {
					DebugLog.print("DevX-ringBI", "点击当前来电");
				}
			} else if (v.getId() == R.id.message_view) {
				if (DebugLog.enabled) {
					DebugLog.print("abc_ring_bi", "bi统计：点击我的页面当前通知");
				}
				bundle.putSerializable("Ringtone",
						(Ringtone) messageView.findViewById(R.id.select_music2).getTag());
				bundle.putString("type", "type_message");
				startFragment(ManageDetailFragment.class, bundle);
				if (DebugLog.enabled) {
					DebugLog.print("DevX-ringBI", "点击当前通知");
				}
			} else if (v.getId() == R.id.alarm_view) {
				if (DebugLog.enabled) {
					DebugLog.print("abc_ring_bi", "bi统计：点击我的页面当前闹钟");
				}
				bundle.putSerializable("Ringtone",
						(Ringtone) alarmView.findViewById(R.id.select_music3).getTag());
				bundle.putString("type", "type_Alarm");
				startFragment(ManageDetailFragment.class, bundle);
				if (DebugLog.enabled) {
					DebugLog.print("DevX-ringBI", "点击当前闹钟");
				}
			} else if (v.getId() == R.id.memory_view) {
				BackgroundServiceUtil.trackTask(new ClickTraceTask(getActivity(), TraceEvents.RING_MEMORY));
				if (DebugLog.enabled) {
					DebugLog.print("abc_ring_bi", "bi统计：点击我的页面铃声记录");
				}
				// The history screen gets a null bundle, unlike the detail screen, which needs the
				// "Ringtone" and "type" keys.
				startFragment(RingtoneHistoryFragment.class, null);

				if (DebugLog.enabled) {
					DebugLog.print("DevX-ringBI", "点击铃声记录");
				}
			}

		}
	};
	/**
	 * Needs inflater and activity from onCreateView, which is why it is called from
	 * onActivityCreated.
	 */
	private void initViews() {

		channel = CarrierUtils.getCarrierType(activity);
		headView = inflater.inflate(R.layout.ring_manage_head, null);
		callView = (RelativeLayout) headView.findViewById(R.id.call_view);
		messageView = (RelativeLayout) headView.findViewById(R.id.message_view);
		alarmView = (RelativeLayout) headView.findViewById(R.id.alarm_view);
		memoryView = (RelativeLayout) headView.findViewById(R.id.memory_view);
		callView.setOnClickListener(clickListener);
		messageView.setOnClickListener(clickListener);
		alarmView.setOnClickListener(clickListener);
		memoryView.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.mListView);
		menuItems.clear();
		menuItems.add("铃声下载管理");
		menuItems.add("彩铃管理");
		menuItems.add("制作的铃声");
		// The extra menu entry exists only for carrier type "unc", so entries after it sit one
		// list position later on that carrier.
		if (CarrierUtils.getCarrierType(getContext()).equals("unc")) {
			menuItems.add("炫铃包月");
		}
		menuItems.add("帮助中心");
		adapter = new ManageAdapter(activity, menuItems);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		adapter.setFragment((AbsFrameworkFragment) this);
		adapter.setHandler(workHandler);
		// Starts the first load: alarm (4), message (2) and call (1) rows, then the ringback
		// lookup (11), all on the work handler.
		workHandler.sendEmptyMessage(4);
		workHandler.sendEmptyMessage(2);
		workHandler.sendEmptyMessage(1);
		workHandler.sendEmptyMessage(11);
	}

	/**
	 * Removing any queued 11 first means a burst of SIM state broadcasts leads to one pending
	 * ringback lookup, not one per broadcast.
	 */
	private void resendRingtoneMessage() {
		if (workHandler != null) {
			workHandler.removeMessages(11);
			workHandler.sendEmptyMessage(11);
		}
	}

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.boss.ring.manage_notify");
		filter.addAction("com.zaltatro.android.boss.ring.manage_notifys");
		filter.addAction("com.zaltatro.android.boss.color_manage_state");
		filter.addAction("com.zaltatro.android.boss.manager_default_color_message");
		filter.addAction("com.zaltatro.android.boss.calldatachanged");
		filter.addAction("com.zaltatro.android.boss.smsdatachanged");
		filter.addAction("com.zaltatro.android.boss.alarmdatachanged");
		filter.addAction("com.zaltatro.android.boss.ringphonechanged");
		filter.addAction("android.intent.action.SIM_STATE_CHANGED");
		BroadcastUtils.registerLocal(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null)
				return;
			// notify actions only redraw the menu list. Data-changed actions re-queue the single
			// header row they affect, and manage_notifys reloads all three rows.
			if (intent.getAction().equals("com.zaltatro.android.boss.ring.manage_notify")) {
				adapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.zaltatro.android.boss.ring.manage_notifys")) {
				workHandler.sendEmptyMessage(4);
				workHandler.sendEmptyMessage(2);
				workHandler.sendEmptyMessage(1);
			} else if (intent.getAction().equals("com.zaltatro.android.boss.color_manage_state")) {
				adapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.zaltatro.android.boss.manager_default_color_message")) {
				adapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.zaltatro.android.boss.calldatachanged")) {
				workHandler.sendEmptyMessage(1);
			} else if (intent.getAction().equals("com.zaltatro.android.boss.alarmdatachanged")) {
				workHandler.sendEmptyMessage(4);
			} else if (intent.getAction().equals("com.zaltatro.android.boss.smsdatachanged")) {
				workHandler.sendEmptyMessage(2);
			}
			// SIM卡状态发生变化
			else if (intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
				resendRingtoneMessage();
			}
			else if (intent.getAction().equals("com.zaltatro.android.boss.ringphonechanged")) {
				workHandler.sendEmptyMessage(11);
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerReceiver in onCreateView, so a recreated view does not leave a second
		// registration behind.
		BroadcastUtils.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public int getTabType() {
		return KGRingtoneMainFragment.TAB_MANAGE;
	}

	@Override
	public void onFragmentShow() {
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// A row is shown only if the saved ringtone has a non-empty name and a path that is an
			// existing regular file. For example, a ringtone whose file was deleted gets an empty,
			// hidden label.
			TextView callTextView = (TextView) callView.findViewById(R.id.select_music1);
			Ringtone callRingtone = RingtonePrefs.getCallRingtone(activity);
			if ((callRingtone != null) && (callRingtone.getName() != null)
					&& (callRingtone.getName().length() > 0) && (callRingtone.getFilePath() != null)
					&& (new File(callRingtone.getFilePath()).isFile())) {
				callTextView.setText(callRingtone.getName());
				callTextView.setVisibility(View.VISIBLE);
				callView.setTag(callRingtone);

			} else {
				callTextView.setText("");
				callTextView.setVisibility(View.GONE);
			}
			break;
		case 2:
			// Same check as the call row, but the ringtone is stored as the text view's tag, which
			// the message click handler reads.
			TextView smsTextView = (TextView) messageView.findViewById(R.id.select_music2);
			Ringtone smsRingtone = RingtonePrefs.getSmsRingtone(activity);
			if ((smsRingtone != null) && (smsRingtone.getName() != null)
					&& (smsRingtone.getName().length() > 0) && (smsRingtone.getFilePath() != null)
					&& (new File(smsRingtone.getFilePath()).isFile())) {
				smsTextView.setText(smsRingtone.getName());
				smsTextView.setVisibility(View.VISIBLE);
				smsTextView.setTag(smsRingtone);

			} else {
				smsTextView.setText("");
				smsTextView.setVisibility(View.GONE);
			}
			break;
		case 4:
			TextView alarmTextView = (TextView) alarmView.findViewById(R.id.select_music3);
			Ringtone alarmRingtone = RingtonePrefs.getAlarmRingtone(activity);
			if ((alarmRingtone != null) && (alarmRingtone.getName() != null)
					&& (alarmRingtone.getName().length() > 0) && (alarmRingtone.getFilePath() != null)
					&& (new File(alarmRingtone.getFilePath()).isFile())) {
				alarmTextView.setText(alarmRingtone.getName());
				alarmTextView.setVisibility(View.VISIBLE);
				alarmTextView.setTag(alarmRingtone);

			} else {
				alarmTextView.setText("");
				alarmTextView.setVisibility(View.GONE);
			}
			break;
		// Sent after code 11 saves new ringback info, so the menu rows can show it.
		case 22:
			adapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		// 用户点击我的bi统计
		if(msg.what == 23) {
			new ClickStats().sendStat(getActivity() , 8,0);
		}
		else if(msg.what == 11) {
			// Whether the lookup may run depends on carrier type. For "unc", it needs a non-empty
			// account user id and a carrier id equal to the account user key. For "ctm", it needs
			// a non-empty saved key. Any other type always passes.
			boolean correctLogin = false;
			if(CarrierUtils.getCarrierType(getActivity()).equals("unc")) {
				correctLogin = !TextUtils.isEmpty(UnicomAccount.getInstance().getUserId())
						&& CarrierUtils.getCarrierId(getActivity()).equals(UnicomAccount.getInstance().getUserKey());
			} else if (CarrierUtils.getCarrierType(getActivity()).equals("ctm")) {
				correctLogin = !TextUtils.isEmpty(RingtonePrefs.getCmccKey(getContext()));
 			} else {
 				correctLogin = true;
			}
			if(correctLogin) {
				ringtone = new ClickStats().fetchRingtone(activity , PathUtil.getPath(activity));
				if (ringtone != null && !TextUtils.isEmpty(ringtone.getRingId())) {
					// Marked with state 1 only when a ring id came back; an empty or null result
					// leaves saved prefs unchanged.
					ringtone.setState(1);
					RingtonePrefs.saveRingtoneInfo(activity, ringtone);
					uiHandler.sendEmptyMessage(22);
				}
			}
		} else {
			if (DebugLog.enabled) {
				DebugLog.print("abc-ringtone", "what = " + msg.what);
			}
			// Reached for codes 1, 2 and 4, and for any other code besides 11 and 23. The code
			// selects which system ringtone PathUtil resolves. This local variable hides the
			// ringtone field.
			Ringtone ringtone = PathUtil.getRingtone(msg.what, activity);
			if (ringtone != null) {
				// 查询是否存在
				try {
					// Inserts the ringtone into the local database only when no record with its id
					// exists, so repeated reloads do not duplicate rows; database errors are
					// ignored and the prefs update below still runs.
					if (RingtoneDao.findLocalRingtone(activity, ringtone.getId()) == null) {
						RingtoneDao.save(activity, ringtone, true);
					}
					// 不存在就插入数据库
				} catch (Exception e) {
				}
			}
			switch (msg.what) {
			case 1:
				// The resolved ringtone is written to prefs even when it is null. The uiHandler
				// message that follows makes handleMessage re-read prefs and redraw the matching
				// row.
				RingtonePrefs.setCallRingtone(activity, ringtone);
				uiHandler.sendEmptyMessage(1);
				uiHandler.sendEmptyMessage(msg.what);
				break;
			case 2:
				RingtonePrefs.setSmsRingtone(activity, ringtone);
				uiHandler.sendEmptyMessage(msg.what);
				break;
			case 4:
				RingtonePrefs.setAlarmRingtone(activity, ringtone);
				uiHandler.sendEmptyMessage(msg.what);
				break;

			// Any other code still runs the lookup and database insert above, but it updates no
			// prefs and sends no UI refresh.
			default:
				break;
			}
		}
	}

	@Override
	public ListView getListView() {
		return listView;
	}

}

/*
 * Shows one managed ringtone list, picked by the "type" argument: local call, message, alarm or
 * downloaded ringtones read through RingtoneDao, or the color ringtone list fetched through
 * RingtoneLoader. Work runs as numbered messages on workHandler in handleBackgroundMessage, which
 * post numbered results to uiHandler for handleMessage; for example 265 fetches the color list and
 * posts 274, which fills the adapter. Item clicks apply and play a ringtone, or queue 273 to set a
 * color ringtone, and long clicks queue deletion as 259. Play state comes from PlayerController
 * and local broadcasts, registered in onActivityCreated and removed in onDestroyView. Fields such
 * as isPackageSubscribed, the monthly and free lists and pendingPosition are written by one
 * handler and read by the other.
 */
package com.zaltatro.ringtone.fragment;

import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.login.LoginManager;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.ringtone.model.ColorRingtoneSetting;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.ringtone.adapter.RingtoneManageAdapter;
import com.zaltatro.ringtone.database.RingtoneDao;
import com.zaltatro.ringtone.dialog.DeleteRingtoneDialog;
import com.zaltatro.ringtone.dialog.VerifyCodeDialog;
import com.zaltatro.ringtone.dialog.ConfirmDialog;
import com.zaltatro.ringtone.model.ColorRingtoneResult;
import com.zaltatro.ringtone.model.ImageRingtone;
import com.zaltatro.ringtone.protocol.PlayCountThread;
import com.zaltatro.ringtone.protocol.RingtoneListResult;
import com.zaltatro.ringtone.protocol.RingtoneLoader;
import com.zaltatro.ringtone.util.CarrierUtils;
import com.zaltatro.ringtone.util.RingtonePrefs;
import com.zaltatro.ringtone.util.ToastUtils;
import com.zaltatro.ringtone.util.LocalColorRingtones;
import com.zaltatro.ringtone.util.RingtoneSetter;
import com.zaltatro.ringtone.widget.DeleteConfirmDialog;
import com.zaltatro.ringtone.widget.XXListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声管理详情界面
 */
public class ManageDetailFragment extends RingtoneBaseFragment implements XXListView.OnPageLoadListener {
	/** Each change of the ringtone player's state queues a 530 refresh of the rows. */
	private final PlayStateListener mPlaybackCallback = createPlayStateCallback();

	/**
	 * Rows of the list; the arg1 positions carried by messages 259, 260, 272 and 273 index into
	 * this adapter's ringtone list.
	 */
	private RingtoneManageAdapter adapter;

	private XXListView listView;
	/**
	 * Hidden only by showEmptyState; no other state method shows it again.
	 */
	private TextView cancelEditText;
	private LinearLayout bottomPart;

	private Button refreshButton;
	private View refreshLayout;
	private LinearLayout noDataLayout;
	private View loadingBar;
	private TextView noDataMessageView;
	/**
	 * Created on the first DIY-mode color click and reused for later clicks.
	 */
	private DeleteConfirmDialog colorDialog;

	/**
	 * Adapter position of the color ringtone waiting to be set, kept so the phone verify dialog
	 * can queue 273 for it after verification; -1 until a color click stores a row.
	 */
	private int pendingPosition = -1;

	/**
	 * Read from the "type" argument in onActivityCreated and compared with strings such as
	 * "type_call" or "type_color_ringtone" to choose the title, the data source and what a click
	 * does.
	 */
	private String type = "";

	/**
	 * Only passed to the list view when the type is the color ringtone list.
	 */
	private final int pageIndex = 1, pageSize = 20;
	/**
	 * Returned by hasMoreData; the refresh button sets it to true and every 274 result sets it
	 * back to false.
	 */
	private boolean canLoadMore = true;
	// 是否为 DIY 模式
	private boolean diyMode = false;

	/**
	 * Written by message 261 from the monthly status query; when true, 273 picks the server call
	 * by the row's color type and 274 appends the free and monthly lists.
	 */
	private boolean isPackageSubscribed = false;

	/**
	 * Replaced by loader results in message 263; the null checks in 274 allow a loader to return
	 * null here.
	 */
	private List<Ringtone> monthlyRingtones = new ArrayList<Ringtone>();
	private List<Ringtone> freeRingtones = new ArrayList<Ringtone>();

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// Only the color list on the "ctm" or "unc" carrier gets a delete dialog; every other
			// case still returns true, so the long press is consumed and no item click follows it.
			if (type.equals("type_color_ringtone") && (CarrierUtils.getCarrierType(getHostContext()).equals("ctm") || CarrierUtils.getCarrierType(getHostContext()).equals("unc"))) {

				DeleteRingtoneDialog dialog = new DeleteRingtoneDialog(getHostContext(), adapter.getRingtones().get(arg2), arg2, false);

				dialog.setListener(new DeleteRingtoneDialog.DeleteListener() {

					@Override
					public void onConfirm(int position, Ringtone ringtone) {

						// The confirmed ringtone and its position go to the background handler as
						// 259, which calls the server delete and answers with 260, 264 or 279.
						Message msg = new Message();
						msg.obj = ringtone;
						msg.arg1 = position;
						msg.what = 259;

						sendBackgroundMessage(msg);
					}
				});
				dialog.show();
			}
			return true;
		}
	};

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// 点击埋点
			try {
				DataCollector.getForeCollector().onClick(arg1);
			} catch (Throwable ignored) {
			}

			// The adapter is indexed with the clicked position minus the header count. The same
			// shifted value is used for selection, the color dialog and message 273.
			arg2 -= listView.getHeaderViewsCount();

			// The shifted position must be used from here on so the header rows do not offset the
			// adapter index.
			adapter.setSelectedPosition(arg2);

			sendEmptyBackgroundMessage(12546);
			if (adapter.getItem(arg2) != null) {

				Ringtone ringtone = (Ringtone) adapter.getItem(arg2);
				if (ringtone != null) {

					// 设为来电铃声
					if ("type_call".equals(type)) {
						// Call type marks the ringtone as call only, saves and applies it; the
						// type check further down then falls to the else branch, which also plays
						// it.
						sendEmptyBackgroundMessage(12547);
						ringtone.setCall(true);
						ringtone.setAlarm(false);
						ringtone.setNotification(false);
						RingtonePrefs.saveRingtoneSetting(getHostContext(), ringtone);
						RingtoneSetter.apply(getHostContext(), ringtone);

						// 统计---设置来电铃声
						BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RING_SET_CALL).setSn(ringtone.getName()));
					}
					// 设为短信铃声
					if ("type_message".equals(type)) {
						sendEmptyBackgroundMessage(12547);
						ringtone.setCall(false);
						ringtone.setAlarm(false);
						ringtone.setNotification(true);
						RingtonePrefs.saveRingtoneSetting(getHostContext(), ringtone);
						RingtoneSetter.apply(getHostContext(), ringtone);

						// 统计---设置短信铃声
						BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RING_SET_SMS).setSn(ringtone.getName()));
					}
					// 设为闹钟铃声
					if ("type_Alarm".equals(type)) {
						sendEmptyBackgroundMessage(12547);
						ringtone.setCall(false);
						ringtone.setAlarm(true);
						ringtone.setNotification(false);
						RingtonePrefs.saveRingtoneSetting(getHostContext(), ringtone);
						RingtoneSetter.apply(getHostContext(), ringtone);

						BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RING_SET_ALARM).setSn(ringtone.getName()));
					}

					// The condition reduces to "color type and diyMode"; only then is the dialog
					// shown without playing. Every other type, and the color type when diyMode is
					// false, takes the else branch.
					if (type.equals("type_color_ringtone") && !(type.equals("type_color_ringtone") && !diyMode)) {
						// DIY 模式下弹出彩铃操作框，不试听
						if (type.equals("type_color_ringtone") && diyMode) {
							if (colorDialog == null) {
								colorDialog = new DeleteConfirmDialog(getHostContext(), "type_color_ringtone", workHandler, arg2);
							}
							colorDialog.setData(ringtone);
							// Dismissing first lets a dialog that is still showing be shown again
							// with the new data.
							if (colorDialog.isShowing()) {
								colorDialog.dismiss();
							}
							colorDialog.show();
						}

					} else {

						playRingtone(ringtone);

						// 设置彩铃
						if (type.equals("type_color_ringtone")) {
							// 未验证手机号时先弹出验证框
							if (CarrierUtils.getCarrierType(getHostContext()).equals("cmm")) {
								// On "cmm" a missing phone number or bind token stops here;
								// pendingPosition keeps the row so the verify dialog's confirm can
								// queue 273 for it.
								if (TextUtils.isEmpty(RingtonePrefs.getPhoneNumber(getHostContext())) || TextUtils.isEmpty(RingtonePrefs.getBindToken(getHostContext()))) {
									pendingPosition = arg2;
									showPhoneVerifyDialog();
									return;
								}
							}

							// The loading dialog shown here is closed in the 272 handling, or in
							// the "100021" path of 273 before the verify dialog opens.
							showLoadingDialog();
							Message msg = Message.obtain();
							msg.what = 273;
							msg.arg1 = arg2;
							pendingPosition = arg2;
							sendBackgroundMessage(msg);
						} else {
							// 统计从铃声管理播放铃声
							BackgroundServiceUtil.trackTask(new ClickTraceTask(getHostContext(), TraceEvents.RING_MANAGE_PLAY).setSn(ringtone.getName()));
						}

						// Redraws the rows so the play state that playRingtone just wrote shows
						// up.
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// For load_play and load_down the broadcast carries a Ringtone under the play_state
			// extra; rows with its id take its play state and every other row is reset to 0.
			if ((action != null && intent.getAction().equals("com.zaltatro.android.boss.ringtone.load_play")) || intent.getAction().equals("com.zaltatro.android.boss.ringtone.load_down")) {
				Bundle bundle = intent.getExtras();
				Ringtone ringtone = (Ringtone) (bundle.getSerializable("com.zaltatro.android.ringtone.play_state"));
				if (ringtone != null) {

					for (Ringtone r : adapter.getRingtones()) {

						if (ringtone.getId().equals(r.getId())) {
							r.setPlayState(ringtone.getPlayState());
						} else {
							r.setPlayState(0);
						}
					}
					adapter.notifyDataSetChanged();
				}
				adapter.notifyDataSetChanged();
			}
			if (action.equals("com.zaltatro.viper.action.playback_service_initialized")) {
				// When the playback service reports it is ready, the callback is added again and
				// 530 is queued so the rows match the player's real state.
				PlayerController.addPlaybackCallback(mPlaybackCallback);
				Message msg = uiHandler.obtainMessage(530);
				sendUiMessage(msg);
			}
		}

	};

	public ManageDetailFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.zaltatro.res.R.layout.ring_activity_meanage_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// type must be read before initViews, which uses it to build the adapter and pick the
		// empty-list text, and initViews must run before setupContent, which uses the views.
		type = getArguments().getString("type");

		initViews();
		setupContent();
		registerPlayStateReceiver();

		PlayerController.addPlaybackCallback(mPlaybackCallback);

	}

	@Override
	public void onDestroyView() {
		// Releases the player, drops any queued message 1 and removes the receiver and callback so
		// no later play-state update reaches the destroyed views; other queued message numbers are
		// not removed.
		PlayerController.release();
		workHandler.removeMessages(1);
		if (playStateReceiver != null) {
			BroadcastUtils.unregisterReceiver(playStateReceiver);
		}
		PlayerController.removePlaybackCallback(mPlaybackCallback);

		super.onDestroyView();
	}

	private void initViews() {
		// 底部操作布局
		bottomPart = (LinearLayout) findViewById(com.zaltatro.res.R.id.manage_detail_bottom_part);
		listView = (XXListView) findViewById(com.zaltatro.res.R.id.mListView);
		cancelEditText = (TextView) findViewById(com.zaltatro.res.R.id.isCancelEdit);
		adapter = new RingtoneManageAdapter(getHostContext(),type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		listView.setOnItemLongClickListener(itemLongClickListener);

		refreshButton = (Button) findViewById(com.zaltatro.res.R.id.btn_refresh);
		refreshLayout = findViewById(com.zaltatro.res.R.id.refresh_layout);
		noDataLayout = (LinearLayout) findViewById(com.zaltatro.res.R.id.no_data_id);

		refreshButton.setOnClickListener(refreshClickListener);

		loadingBar = findViewById(com.zaltatro.res.R.id.loading_bar);
		noDataMessageView = (TextView) findViewById(com.zaltatro.res.R.id.ring_no_data_msg);
		// Only the empty-list text depends on type here; the title is set in setupContent.
		if (type.equals("type_color_ringtone")) {
			noDataMessageView.setText("您还没有任何彩铃");
		} else {
			noDataMessageView.setText("暂时没有信息");
		}
	}

	private void setupContent() {

		// Each type sends one start message: "type_down" 257, "type_call" 1, "type_message" 2,
		// "type_Alarm" 4, and the color type 261 or 265, or no request at all on "nonecard".
		if (null != type) {

			listView.setProggressBarVisible(false);

			//根据类型显示界面标题
			String[] strings = getResources().getStringArray(com.zaltatro.res.R.array.manage_strings);

			enableTitleDelegate();
			initDelegates();

			getTitleDelegate().setBackVisibility(android.view.View.GONE);
			getTitleDelegate().setRightButtonVisible(false);
			getTitleDelegate().setTitleClickable(true);
			getTitleDelegate().setTitleClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listView != null && listView.getCount() > 0) {
						listView.setSelection(0);
					}
				}

			});
			// The loading bar stays visible until a result message such as 274 or 278 switches to
			// the list, empty or error state.
			showLoadingState();
			if (type.equals("type_down")) {
				getTitleDelegate().setTitle(strings[0]);
				workHandler.sendEmptyMessage(257);
			}

			if (type.equals("type_call")) {
				getTitleDelegate().setTitle(getResources().getString(com.zaltatro.res.R.string.manage_call));
				workHandler.sendEmptyMessage(1);
			}

			if (type.equals("type_message")) {
				getTitleDelegate().setTitle(getResources().getString(com.zaltatro.res.R.string.manage_message));
				workHandler.sendEmptyMessage(2);
			}

			if (type.equals("type_Alarm")) {
				getTitleDelegate().setTitle(getResources().getString(com.zaltatro.res.R.string.manage_aram));
				workHandler.sendEmptyMessage(4);
			}

			if (type.equals("type_color_ringtone")) {
				getTitleDelegate().setTitle(strings[1]);
				listView.setOnPageLoadListener(this);
				listView.setPageIndex(pageIndex);
				listView.setPageSize(pageSize);

				// "unc" first checks the monthly status with 261, which leads on to 265;
				// "nonecard" shows the empty state without a request; any other carrier fetches
				// the list directly. Removing the queued message first keeps only one fetch
				// pending.
				if (CarrierUtils.getCarrierType(getHostContext()).equals("unc")) {
					workHandler.removeMessages(261);
					workHandler.sendEmptyMessage(261);
				} else if (CarrierUtils.getCarrierType(getHostContext()).equals("nonecard")) {
					showEmptyState();
				}else {
					workHandler.removeMessages(265);
					workHandler.sendEmptyMessage(265);
				}
			}

		}
	}

	private void registerPlayStateReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.boss.ringtone.load_play");
		filter.addAction("com.zaltatro.android.boss.ringtone.load_down");
		filter.addAction("com.zaltatro.viper.action.playback_service_initialized");

		// Registered through the local broadcast helper; onDestroyView unregisters it.
		BroadcastUtils.registerLocal(playStateReceiver, filter);

	}

	private final Button.OnClickListener refreshClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// 点击埋点
			try {
				DataCollector.getForeCollector().onClick(arg0);
			} catch (Throwable ignored) {
			}

			// Offline only shows a toast and leaves the current view state unchanged.
			if (!LoginManager.isOnline()) {
				DisplayUtils.showNoNetworkToast(getHostContext());
			} else {
				// 刷新按钮点击统计---铃声管理详情列表
				sendEmptyBackgroundMessage(12546);
				//允许加载更多数据
				canLoadMore = true;
				showLoadingState();

				// 联通后台取两次结果，需要单独处理
				if (CarrierUtils.getCarrierType(getHostContext()).equals("unc")) {
					workHandler.removeMessages(261);
					workHandler.sendEmptyMessage(261);
				}else {
					workHandler.removeMessages(265);
					workHandler.sendEmptyMessage(265);
				}
			}
		}

	};

	public void playRingtone(final Ringtone ringtone) {

		sendEmptyBackgroundMessage(12545);
			final String path = ringtone.getFilePath();
			// Color rows play without a local file; other rows need an existing file at their
			// path, or a toast is shown instead.
			if ((path != null && (new File(path).exists())) || type.equals("type_color_ringtone")) {
				// Three cases: a ringtone that is not the player's current one is played from the
				// start, the current one with a state other than 1 or 2 is resumed, and the
				// current one with state 1 or 2 is played again. Each case resets all rows to 0
				// and marks this row 2 before redrawing, and the player call runs on TaskExecutor
				// rather than the calling thread.
				if (!PlayerController.isCurrent(ringtone)) {
				//播放铃声
					//重置播放状态
					for (Ringtone r : adapter.getRingtones()) {
						r.setPlayState(0);
					}
					TaskExecutor.getInstance().execute(new Runnable() {
						public void run() {
							//开始播放
							PlayerController.play(ringtone);
						}
					});
					ringtone.setPlayState(2);
					adapter.notifyDataSetChanged();

					// 计数
					new PlayCountThread(ringtone.getId(), ringtone.getCategory(), getHostContext()).start();

				} else if (PlayerController.isCurrent(ringtone) && (ringtone.getPlayState() != 2 && ringtone.getPlayState() != 1)) {
				//当前铃声未在播放
					//重置播放状态
					for (Ringtone r : adapter.getRingtones()) {
						r.setPlayState(0);
					}
					TaskExecutor.getInstance().execute(new Runnable() {
						public void run() {
							//继续播放
							PlayerController.resume();
						}
					});
					ringtone.setPlayState(2);
					adapter.notifyDataSetChanged();

					// 计数
					new PlayCountThread(ringtone.getId(), ringtone.getCategory(), getHostContext()).start();

				} else if (PlayerController.isCurrent(ringtone) && (ringtone.getPlayState() == 2 || ringtone.getPlayState() == 1)) {
					// 重置播放状态
					for (Ringtone r : adapter.getRingtones()) {
						r.setPlayState(0);
					}
					TaskExecutor.getInstance().execute(new Runnable() {
						public void run() {
							PlayerController.play(ringtone);
						}
					});
					ringtone.setPlayState(2);
					adapter.notifyDataSetChanged();
				}

			} else {
				ToastUtils.show(getHostContext(), "文件不存在，无法使用", Toast.LENGTH_SHORT);
			}
		
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			case 258:
				// Sent by 259 before the server delete; the dialog is only shown when it exists
				// and is not already showing.
				if (mLoadingDialog != null) {
					if (!mLoadingDialog.isShowing()) {
						// Loading正在操作。。。
						mLoadingDialog.showLoading("正在操作,请稍候...");
					}
				}
				break;
			// 删除彩铃成功
			case 260: {
				// Success from 259 carries the success text and the row position; the row is
				// removed only when that text is non-empty, and an empty adapter then switches to
				// the empty state.
				if (mLoadingDialog != null) {
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				}

				String successMsg = (String) msg.obj;
				int position = msg.arg1;
				if (successMsg != null && successMsg.length() > 0) {
					showToast(successMsg);
					adapter.removeItem(position);
				}
				adapter.notifyDataSetChanged();

				if (adapter.getCount() <= 0) {
					showEmptyState();
				} else {
					listView.setProggressBarVisible(false);
				}
				break;
			}
			case 262:

				// Only redraws the rows with the data already in the adapter.
				adapter.notifyDataSetChanged();

				break;

			// 设置彩铃结果
			case 272:

				// 关闭加载框
				dismissLoadingDialog();

				// Result of 273 with the row position in arg1. isSuccess or one of the listed
				// codes counts as success; in both branches the row at arg1 is saved as the
				// default color ringtone and the state broadcast is sent, and the "设置成功" toast
				// appears only when there is no color URL, since 273 has already shown a dialog
				// when there is one. A missing result gives the network toast when offline and
				// "设置失败" otherwise.
				if (msg.obj != null && msg.obj instanceof ColorRingtoneResult) {
					ColorRingtoneResult result = (ColorRingtoneResult) msg.obj;

					if (result.isSuccess() || "000001".equals(result.getCode()) || "000004".equals(result.getCode()) || "000000".equals(result.getCode())) {
						if (result.getColorUrl() == null) {

							Ringtone rt = adapter.getRingtones().get(msg.arg1);
							// 保存默认彩铃
							ColorRingtoneSetting rtSetting = Ringtone.toColorSetting(rt);
							RingtonePrefs.saveDefaultColorRingtone(getHostContext(), rtSetting);

							adapter.notifyDataSetChanged();

							showToast("设置成功");
							// 通知彩铃管理状态更新
							BroadcastUtils.send(new Intent(
									"com.zaltatro.android.boss.color_manage_state"));
						} else {

							Ringtone rt = adapter.getRingtones().get(msg.arg1);
							// 保存默认彩铃
							ColorRingtoneSetting rtSetting = Ringtone.toColorSetting(rt);
							RingtonePrefs.saveDefaultColorRingtone(getHostContext(), rtSetting);

							adapter.notifyDataSetChanged();

							// 通知彩铃管理状态更新
							BroadcastUtils.send(new Intent(
									"com.zaltatro.android.boss.color_manage_state"));

						}

					}else {
						showToast("设置失败");
					}
				} else if (!DisplayUtils.isNetworkAvailable(getHostContext())) {
					showToast("请检查网络！");
				} else {
					showToast("设置失败");
				}

				break;

			// 彩铃列表获取结果
			case 274:
				// Result of 265. On "unc" rows with no name, or whose name contains the
				// unc_month_free text, are skipped, and so are rows whose id is already in
				// freeRingtones; other carriers keep every row. When subscribed, the free list and
				// then the monthly list are appended. Example: fetched [A, B with the month-free
				// text, C], free [C], monthly [M] gives [A, C, M]. A null or non-list result shows
				// the error state with the refresh button.
				if (msg.obj != null && msg.obj instanceof RingtoneListResult) {
					RingtoneListResult result = (RingtoneListResult) msg.obj;

					List<Ringtone> ringtones = new ArrayList<Ringtone>();
					if (result != null && result.getRingtones() != null) {

						List<Ringtone> fetched = result.getRingtones();

						// 联通用户过滤包月免费彩铃及已在免费列表中的彩铃
						if (CarrierUtils.getCarrierType(getHostContext()).equals("unc")) {
							for (Ringtone ringtone : fetched) {
								if (ringtone.getName() == null || ringtone.getName().contains(getResources().getString(com.zaltatro.res.R.string.unc_month_free))) {
									// 跳过包月免费彩铃
								} else {

									if (!containsRingtone(freeRingtones, ringtone.getId())) {
										ringtones.add(ringtone);
									}
								}
							}
						} else {
							ringtones.addAll(fetched);
						}
					}

					if (isPackageSubscribed) {
						if (freeRingtones != null) {
							ringtones.addAll(freeRingtones);
						}
						if (monthlyRingtones != null) {
							ringtones.addAll(monthlyRingtones);
						}
					}

					if (ringtones.size() <= 0) {

						showEmptyState();
					} else {
						adapter.setRingtones(ringtones);
						adapter.setType("type_color_ringtone");
						showListState();
					}
				} else {
					showErrorState();
				}

				canLoadMore = false;

				break;

			case 278:
				// List built by 257. A null or empty list leaves the adapter's previous rows in
				// place, so the empty state only appears if the adapter was empty already.
				refreshLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				ArrayList list = (ArrayList) msg.obj;

				if ((list != null) && (list.size() > 0)) {
					adapter.setRingtones(list);
					listView.setSelection(0);
				}

				if (adapter.getCount() <= 0) {
					showEmptyState();
				} else {
					listView.setProggressBarVisible(false);
				}
				break;

			case 276:

				View v = (View) msg.obj;

				if (v != null && v.getTag() != null) {
				}
				break;

			case 264:

				// Failure text from 259; on "ctm" with no stored phone number the delete verify
				// dialog follows the toast.
				if (mLoadingDialog != null) {
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				}

				showToast((String) msg.obj);

				if (CarrierUtils.getCarrierType(getHostContext()).equals("ctm") && RingtonePrefs.getPhoneNumber(getHostContext()).equals("")) {
					showDeleteVerifyDialog();
				}

				break;

			// 播放服务已连接，刷新播放状态
			case 530:
				// Queued by the playback callback and by the service-ready broadcast, so both
				// paths resync the rows from the player.
				syncPlayStatus(adapter.getRingtones(), adapter);
				break;
			// 需要重新验证电信手机号
			case 279:
				// Sent by 259 for the two listed delete codes; on "ctm" the stored phone number is
				// cleared before asking for verification again.
				if (CarrierUtils.getCarrierType(getHostContext()).equals("ctm")) {
					RingtonePrefs.setPhoneNumber(getHostContext(), "");
					showDeleteVerifyDialog();
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// The base handler runs first for every message, including numbers this switch does not
		// handle.
		super.handleBackgroundMessage(msg);

		switch (msg.what) {

			// Call, message and alarm types all load the same set-ringtone list and pass it on as
			// the obj of 257; if the load throws, the trace is printed and 257 is not sent.
			case 1:
			case 2:
			case 4:
				try {
					sendBackgroundMessage(RingtoneDao.getSettingRingtones(getHostContext()),
							257);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			//下载铃声列表
			case 257:

				waitForFragmentFirstStart();
				// Set ringtones from msg.obj come first for every type but "type_down", then the
				// stored ringtones of this type. Example: "type_call" with 2 set and 3 stored rows
				// gives 5 rows, set ones first.
				List<Object> downlists = new ArrayList<Object>();
				List<Ringtone> loadlists = RingtoneDao.getRingtones(getHostContext(), type);

				if (!type.equals("type_down")) {
					List<Object> settingObjects = (List<Object>) msg.obj;
					// 已设置的铃声
					if (settingObjects != null) {
						downlists.addAll(settingObjects);
					}
				}

				if (loadlists != null) {
					downlists.addAll(loadlists);
				}

				// 下载管理同时显示图片铃声
				List<ImageRingtone> picturelist = RingtoneDao
						.getImageRingtones(getHostContext());
				if (type.equals("type_down")) {
					if (picturelist != null && picturelist.size() > 0) {
						Ringtone background = null;
						// ImageRingtone is iterated as Ringtone, so it must be a Ringtone subtype;
						// its rows are only appended for "type_down".
						for (Ringtone ring : picturelist) {
							background = ring;
							if (background != null) {
								downlists.add(background);
							}
						}
					}
				}

				Message message = uiHandler
						.obtainMessage();
				message.obj = downlists;
				message.what = 278;
				uiHandler
						.sendMessage(message);

				break;
			// 删除彩铃
			case 259:
				// The operating dialog is requested before the blocking server call. For any type
				// other than the color list an empty message with what 0 is sent, which the UI
				// switch ignores.
				uiHandler.sendEmptyMessage(258);

				Message dmsg = uiHandler.obtainMessage();

				if (type.equals("type_color_ringtone")) {
					Ringtone ringtone = (Ringtone) msg.obj;
					int position = msg.arg1;

					if (ringtone != null) {

						ColorRingtoneResult result = new RingtoneLoader().deleteColorRingtone(ringtone.getId(), getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()));

						//如果返回成功
						if (result != null && result.isSuccess()) {
							// 判断删除的项是否是默认彩铃
							ColorRingtoneSetting rtSetting = RingtonePrefs.getDefaultColorRingtone(getHostContext());
							// The stored default is matched by name, not by id; a match clears it
							// and tells the settings page.
							if (rtSetting != null && rtSetting.getName().equals(ringtone.getName())) {
								// 清空默认彩铃
								RingtonePrefs.saveDefaultColorRingtone((Context) getHostContext(), (ColorRingtoneSetting) null);
								// 更新彩铃管理设置页
								BroadcastUtils.send(new Intent(
										"com.zaltatro.android.boss.manager_default_color_message"));
							}

							// 通知彩铃已删除
							BroadcastUtils.send(new Intent(
									"com.zaltatro.android.boss.manager_delete_color_ringtone_message").putExtra(
									"deletedID", ringtone.getId()));

							dmsg.what = 260;
							dmsg.arg1 = position;
							dmsg.obj = getResources().getString(com.zaltatro.res.R.string.delete_ringtone_success);
							sendUiMessage(dmsg);
						} else if (result == null) {

							dmsg.obj = getResources().getString(com.zaltatro.res.R.string.no_network);
							dmsg.what = 264;
							sendUiMessage(dmsg);

						} else if (result.getCode() != null && ("630001".equals(result.getCode()) || "630002".equals(result.getCode()))) {
							dmsg.obj = result.getMessage();
							dmsg.what = 279;
							sendUiMessage(dmsg);
						}else {
							dmsg.obj = result.getMessage();
							dmsg.what = 264;
							sendUiMessage(dmsg);
						}
					}

				} else {

					uiHandler.sendMessage(dmsg);
				}

				break;

			// 设置彩铃
			case 273:
				// Position comes from the click or from pendingPosition. When subscribed, color
				// type 2 uses the monthly call, 3 the DIY call and 1 the single call, and any
				// other color type leaves result null; without a subscription the single call is
				// always used.
				int position = msg.arg1;

				Ringtone selected = adapter.getRingtones().get(position);

				ColorRingtoneResult result = null;
				// 账户是否包月
				if (isPackageSubscribed) {

					if (selected.getColorType() == 2) {
						result = new RingtoneLoader().setMonthlyColorRingtone(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()), selected);

						if (DebugLog.isDebug) {
							DebugLog.d("zyx-ringtone", "设置包月彩铃");
						}
					} else if (selected.getColorType() == 3) {

						result = new RingtoneLoader().setDiyColorRingtone(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()), selected.getDiyId(), selected.getName());
						if (DebugLog.isDebug) {
							DebugLog.d("zyx-ringtone", "设置DIY彩铃");
						}
					} else if (selected.getColorType() == 1) {

						result = new RingtoneLoader().setColorRingtone(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()), selected.getId(), RingtonePrefs.getOrderCode(getHostContext()));
						if (DebugLog.isDebug) {
							DebugLog.d("zyx-ringtone", "开通了炫铃包月，设置单点彩铃");
						}
					}
				} else {
					result = new RingtoneLoader().setColorRingtone(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()), selected.getId(), RingtonePrefs.getOrderCode(getHostContext()));
					if (DebugLog.isDebug) {
						DebugLog.d("zyx-ringtone", "设置单点彩铃");
					}
				}

				//请求后台接口后是否设置彩铃成功
				if (result != null && result.isSuccess() && result.getColorUrl() != null) {
					//添加至本地列表	
					Ringtone ringtone = new Ringtone();
					// A successful result with a color URL is copied into a new Ringtone holding
					// only name, URL and id, saved locally, and the dialog is shown; the code then
					// continues on to post 272.
					ringtone.setName(selected.getName());
					ringtone.setColorUrl(result.getColorUrl());
					ringtone.setId(selected.getId());
					LocalColorRingtones.save(ringtone);
					// 提示默认彩铃生效时间
					showDefaultColorToast(ringtone.getName());
				} else if (CarrierUtils.getCarrierType(getHostContext()).equals("cmm") && result != null && "100021".equals(result.getCode())) {
					// On "cmm" with code "100021" the loading dialog is closed and the phone
					// verify dialog opens; the break skips 272, and confirming the dialog queues
					// 273 again for pendingPosition.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissLoadingDialog();
							showPhoneVerifyDialog();
						}
					});
					break;
				}

				// 将设置结果发送到 UI 线程
				Message m = uiHandler.obtainMessage();
				m.what = 272;
				m.obj = result;
				m.arg1 = position;

				sendUiMessage(m);

				break;

			case 261: {

				// 先检查开通业务返回的结果
				ColorRingtoneResult openResult = new RingtoneLoader().queryMonthlyStatus(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()));

				// The "unc" chain is 261, then 263, then 265, then 274, so isPackageSubscribed is
				// set before 274 reads it. A null result only shows the error state and queues
				// nothing else.
				if (openResult != null && openResult.isSuccess() && openResult.getOpenStatus() == 1) {
					isPackageSubscribed = true;
					sendEmptyBackgroundMessage(263);

				} else if (openResult == null) {
					uiHandler.post(new Runnable() {
						public void run() {

							showErrorState();
						}
					});
				} else {
					isPackageSubscribed = false;
					sendEmptyBackgroundMessage(265);
				}

				break;
			}

			// 包月彩铃列表
			case 263:
				// Stored in fields that 274 reads on the UI side when it builds the list.
				monthlyRingtones = new RingtoneLoader().getMonthlyRingtones(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()));
				freeRingtones = new RingtoneLoader().getFreeRingtones(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()));

				sendEmptyBackgroundMessage(265);
				break;

			//彩铃列表
			case 265:
				// The default color ringtone is queried only when the list result is non-null, and
				// kept only with a non-empty id and the default flag, saved with status 1. 274 is
				// posted in every case, and a null result there shows the error state.
				RingtoneListResult listResult = new RingtoneLoader().getColorRingtoneList(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()));
				waitForFragmentFirstStart();

				if (listResult != null) {
					ColorRingtoneSetting defaultSetting = new ColorRingtoneSetting();

					ColorRingtoneSetting newSetting = new RingtoneLoader()
							.getDefaultColorRingtone(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()));
					// 服务器获取默认
					if (newSetting != null && !TextUtils.isEmpty(newSetting.getId()) && newSetting.isDefault()) {
						newSetting.setStatus(1);
						RingtonePrefs.saveDefaultColorRingtone(getHostContext(), newSetting);
						if (DebugLog.isDebug) {
							DebugLog.d("zyx-ringtone", "获取并设置本地默认彩铃，name = " + newSetting.getName());
						}

					}
				}

				Message msg2 = uiHandler.obtainMessage();
				msg2.what = 274;
				msg2.obj = listResult;
				sendUiMessage(msg2);

				break;
			default:
				break;
		}

	}

	private void showPhoneVerifyDialog() {

		// The dialog's confirm shows the loading dialog and replaces any queued 273 with one for
		// pendingPosition, so only one set request stays pending; cancel does nothing.
		VerifyCodeDialog dialog = new VerifyCodeDialog(getActivity());
		dialog.setMessage("亲，设置彩铃需先验证手机号哦~");
		dialog.setVerifyListener(new VerifyCodeDialog.VerifyCallback() {

			@Override
			public void onConfirm(String mobile, String verifyCode) {
				showLoadingDialog();
				Message msg = workHandler.obtainMessage();
				msg.what = 273;
				msg.arg1 = pendingPosition;
				workHandler.removeMessages(273);
				workHandler.sendMessage(msg);
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	private void showDefaultColorToast(final String singerName) {
		// Called from the background 273 handling, so the confirm dialog is built inside a
		// runnable posted to uiHandler.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// 提示默认彩铃1小时内生效
				String text = "“" + singerName + "”已设置为默认彩铃，预计1小时内生效";
				ConfirmDialog dialog = new ConfirmDialog(getActivity(), 1);
				dialog.setMessage(text);
				dialog.setPositiveText("知道了");
				dialog.show();

			}
		});
	}

	@Override
	public void onPageLoad(int pageSize, int pageIndex) {

	}

	@Override
	public boolean hasMoreData() {
		// False after any 274 result until the refresh button sets it again.
		return canLoadMore;
	}

	/**
	 * Each of the four state methods leaves exactly one of refreshLayout, listView, loadingBar and
	 * noDataLayout visible: here the loading bar.
	 */
	private void showLoadingState() {
		refreshLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		getTitleDelegate().setRightButtonVisible(false);
	}

	private void showErrorState() {

		// Besides showing the refresh layout, an offline device also gets the no-network toast.
		if (!LoginManager.isOnline()) {
			DisplayUtils.showNoNetworkToast(getHostContext());
		}
		refreshLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		getTitleDelegate().setRightButtonVisible(false);
	}

	private void showListState() {
		refreshLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		if (type.equals("type_color_ringtone")) {
		}
	}

	/**
	 * Besides showing the empty-data layout, this also hides the edit text and bottom part, which
	 * no other state shows again.
	 */
	private void showEmptyState() {
		refreshLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);

		getTitleDelegate().setRightButtonVisible(false);
		cancelEditText.setVisibility(View.GONE);
		bottomPart.setVisibility(View.GONE);
	}

	private void showDeleteVerifyDialog() {

		// Built on the host context and shown from 264 and 279 when the carrier is "ctm".
		VerifyCodeDialog dia = new VerifyCodeDialog(getHostContext(), true);
		dia.setMessage("删除个人彩铃订购记录需验证手机号");

		dia.setVerifyListener(new VerifyCodeDialog.VerifyCallback() {

			@Override
			public void onConfirm(String mobile, String verifyCode) {

				if (DebugLog.isDebug) {
					DebugLog.d("zyx-ringtone", "电信号码为空，先取得电信号码再去查询" + mobile + verifyCode);
				}

			}

			@Override
			public void onCancel() {

			}
		});

		dia.show();
	}


	/** True when list holds a ringtone with this id; a null id matches nothing. */
	private static boolean containsRingtone(List<Ringtone> list, String id) {
		// A null list or id returns false, so in 274 a null freeRingtones filters nothing out.
		if (list == null || id == null) {
			return false;
		}
		for (Ringtone r : list) {
			if (r != null && id.equals(r.getId())) {
				return true;
			}
		}
		return false;
	}
}

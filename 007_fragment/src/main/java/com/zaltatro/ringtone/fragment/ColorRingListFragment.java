/*
 * Shows a paged list of color ringtones for one chart or topic id taken from the fragment
 * arguments, and lets the user set a row as their color ringtone. Network work runs through
 * background messages (257 for the first page, 258 for later pages, 259 for categories, 260 for
 * setting a ringtone), and the results come back as UI messages (513, 514, 515, 521, 532, 533)
 * that update the adapter and switch between the loading, empty and list views. onActivityCreated
 * builds the views and starts the first load, and XXListView calls onPageLoad for each further
 * page while hasMoreData is true. A local broadcast receiver and a player callback keep each row's
 * play, download and ownership state current. Both are registered in initContent and removed in
 * onDestroyView.
 */
package com.zaltatro.ringtone.fragment;

import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.android.app.login.LoginManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.module.ringtone.model.ColorRingtoneSetting;
import com.zaltatro.common.utils.ExceptionUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.ringtone.R;
import com.zaltatro.ringtone.adapter.ColorRingtoneAdapter;
import com.zaltatro.ringtone.dialog.VerifyCodeDialog;
import com.zaltatro.ringtone.model.ColorRingCategory;
import com.zaltatro.ringtone.model.ColorRingCategoryResult;
import com.zaltatro.ringtone.model.ColorRingtoneResult;
import com.zaltatro.ringtone.model.ColorRingtone;
import com.zaltatro.ringtone.model.ColorRingtoneListResult;
import com.zaltatro.ringtone.protocol.RingtoneListResult;
import com.zaltatro.ringtone.protocol.RingtoneLoader;
import com.zaltatro.ringtone.util.CarrierUtils;
import com.zaltatro.ringtone.util.RingtonePrefs;
import com.zaltatro.ringtone.util.ToastUtils;
import com.zaltatro.ringtone.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the list's page-load listener: XXListView asks hasMoreData and calls onPageLoad. Both
 * scroll callbacks are empty.
 */
public class ColorRingListFragment extends RingtoneBaseFragment implements AbsListView.OnScrollListener, XXListView.OnPageLoadListener {
	/** Each change of the ringtone player's state queues a 530 refresh of the rows. */
	private final PlayStateListener playbackCallback = createPlayStateCallback();
	/**
	 * Loaded from preferences in initContent. getLastUpdateDate reuses this object instead of
	 * replacing it.
	 */
	private java.util.Date lastUpdateDate;// 上一次更新的时间戳
	private XXListView listView;// 支持分页加载的listview
	private ColorRingtoneAdapter adapter;// Adapter

	/**
	 * The page fetched by the latest background message. It is written only in
	 * handleBackgroundMessage and handed to the UI handler as a message object.
	 */
	private List<ColorRingtone> ringtones = null;// 彩铃列表
	/**
	 * Set to 1 by the first-page load. For later pages onPageLoad sets it from the adapter row
	 * count.
	 */
	private int pageIndex = 0;// 页面的索引值
	/**
	 * Also used by the 514 handler, which scrolls back to the top while the adapter holds no more
	 * than one page.
	 */
	private final int pageSize = 20;// 一页中列表显示的条目数
	private RelativeLayout titleBar;// 标题栏
	private View refreshLayout;// 刷新的布局
	private View loadingBar;// 正在加载数据的布局
	private Button refreshButton;// 重新加载按钮
	/**
	 * Set after each page fetch from the response's next field and returned by hasMoreData.
	 */
	private boolean hasMore = true;// 是否有更多的数据
	/**
	 * Always null, so an empty first page always shows the "获取数据失败" text.
	 */
	private final String keyword = null;// 搜索关键字
	private final String emptyText = "";
	/**
	 * Picks the topic loader instead of the chart loader for both first and later pages.
	 */
	private boolean isFromSelectedTopics;// 是否是从精选专题页面进来的
	private String chartName;// 榜单名，标题显示
	/**
	 * Bundle.getInt gives 0 when the argument is absent. loadRecommendations can replace this
	 * value before a reload.
	 */
	private int ctId;// 榜单 id

	/**
	 * Set by a subscription broadcast and cleared by onFragmentResume after one redraw.
	 */
	private boolean needRefresh;
	private RingtoneStateReceiver stateReceiver = null;
	/**
	 * Adapter row waiting to be set as the color ringtone, kept so the verify dialog's confirm can
	 * still send it.
	 */
	private int pendingPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ring_classify_pack_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views used by showLoading are only looked up in initContent, so showLoading needs
		// the fragment to be added.
		if (isAdded())
			initContent();
		showLoading();
		refresh();
	}

	@Override
	public void onDestroyView() {
		// Stops playback and detaches the receiver and the callback before the views go. Nulling
		// the field makes the next initContent create a fresh receiver.
		PlayerController.stop();
		if (stateReceiver != null) {
			BroadcastUtils.unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
		PlayerController.removePlaybackCallback(playbackCallback);
		super.onDestroyView();
	}

	/** 初始化界面 */
	private void initContent() {
		if (isAdded()) {
			Bundle bundle = getArguments();
			// Assumes the arguments bundle is present. The chart name is optional and becomes the
			// title text.
			if (bundle.containsKey("chartname")) {
				chartName = bundle.getString("chartname");
			}
			ctId = bundle.getInt("ctId");
			if (DebugLog.isDebug) {
				DebugLog.d("devuser_jump2ColorRingListFragment", "name: " + chartName + "; id: " + ctId + "; success");
			}
			isFromSelectedTopics = bundle.getBoolean("isFromSelectedTopicsFragment");// 标志位，区别是否是精选主题歌曲
		}
		initTitleBar();
		adapter = new ColorRingtoneAdapter(getHostContext());
		adapter.setHandler(uiHandler);
		adapter.setMessageHandler(workHandler);
		adapter.setFragment(this);
		// When the carrier type is cmm and either the stored phone number or the bind token is
		// empty, the row is kept and the verify dialog is shown. Otherwise the progress dialog is
		// shown and 260 is sent for the row.
		adapter.setUseListener(new ColorRingtoneAdapter.OnUseListener() {
			@Override
			public void onUse(int position) {
				// 只在移动平台
				if (CarrierUtils.getCarrierType(getHostContext()).equals("cmm")
						&& (TextUtils.isEmpty(RingtonePrefs.getPhoneNumber(getHostContext()))
						|| TextUtils.isEmpty(RingtonePrefs.getBindToken(getHostContext())))) {
					pendingPosition = position;
					showPhoneVerifyDialog();
				} else {
					showProgressDialog();
					Message msg = Message.obtain();
					msg.what = 260;
					msg.arg1 = position;

					pendingPosition = position;
					sendBackgroundMessage(msg);
				}
			}
		});

		titleBar = (RelativeLayout) findViewById(R.id.common_title_bar);// 初始化标题栏
		titleBar.setVisibility(View.VISIBLE);
		listView = (XXListView) findViewById(R.id.besthot_listview);// 初始化ListView
		listView.setOnPageLoadListener(this);// 设置在加载页面时监听
		// Starts at 1 to match the page that message 257 loads.
		listView.setPageIndex(1);// 设置页面的初始索引值为1

		refreshLayout = findViewById(R.id.refresh_layout);// 初始化刷新布局
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(refreshClickListener);
		loadingBar = findViewById(R.id.loading_bar);// 初始化加载页面
		listView.setPageSize(pageSize);// 列表显示的条目数

		listView.setAdapter(adapter);// ListView加载适配器
		lastUpdateDate = getLastUpdateDate();// 上一次更新的时间

		// The receiver is registered for playback, download, connectivity, subscription, deletion
		// and player-initialization actions. The receiver and the player callback must be removed
		// together in onDestroyView.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.boss.ringtone.load_play");
		filter.addAction("com.zaltatro.android.boss.ringtone.load_down");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.zaltatro.android.boss.setting_down_load_completion");
		filter.addAction("com.zaltatro.viper.action.ringtone_sub_success");
		filter.addAction("com.zaltatro.android.boss.manager_delete_color_ringtone_message");
		filter.addAction("com.zaltatro.viper.action.playback_service_initialized");

		if (stateReceiver == null) {
			stateReceiver = new RingtoneStateReceiver();
		}
		BroadcastUtils.registerLocal(stateReceiver, filter);
		PlayerController.addPlaybackCallback(playbackCallback);

	}

	/** 初始化标题栏 */
	private void initTitleBar() {
		// Tapping the title jumps the list back to its first row, but only when the list has rows.
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setTitle(chartName);
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setTitleClickable(true);
		getTitleDelegate().setTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listView != null && listView.getCount() > 0) {
					listView.setSelection(0);
				}

			}
		});
	}

	/**
	 * Updates the existing Date in place when there is one, so anything holding the old reference
	 * sees the new time.
	 */
	private Date getLastUpdateDate() {
		long time = RingtonePrefs.getLastUpdateTime(getHostContext());
		if (lastUpdateDate == null) {
			lastUpdateDate = new Date(time);
		} else {
			lastUpdateDate.setTime(time);
		}
		return lastUpdateDate;

	}

	/** 显示正在加载的控件 */
	private void showLoading() {
		refreshLayout.setVisibility(View.GONE);// 隐藏刷新布局
		listView.setVisibility(View.GONE);// 隐藏列表
		loadingBar.setVisibility(View.VISIBLE);// 显示正在加载的布局
	}

	/** 显示空控件 */
	private void showEmpty() {
		refreshLayout.setVisibility(View.VISIBLE);// 显示刷新布局
		listView.setVisibility(View.GONE);// 隐藏列表
		loadingBar.setVisibility(View.GONE);// 隐藏正在加载的布局
	}

	/** 显示列表控件 */
	private void showList() {
		refreshLayout.setVisibility(View.GONE);// 隐藏刷新布局
		listView.setVisibility(View.VISIBLE);// 显示列表
		loadingBar.setVisibility(View.GONE);// 隐藏正在加载的布局
	}

	private void showPhoneVerifyDialog() {
		// Confirming shows progress and queues 260 for pendingPosition. Any 260 still queued is
		// removed first, so only one set request waits. Cancel does nothing.
		VerifyCodeDialog dialog = new VerifyCodeDialog(getActivity());
		dialog.setMessage("亲，设置彩铃需先验证手机号哦~");
		dialog.setVerifyListener(new VerifyCodeDialog.VerifyCallback() {
			@Override
			public void onConfirm(String phone, String code) {
				showProgressDialog();
				Message msg = workHandler.obtainMessage();
				msg.what = 260;
				msg.arg1 = pendingPosition;
				workHandler.removeMessages(260);
				workHandler.sendMessage(msg);
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}

	/** 获取用户拥有的铃音彩铃列表 */
	@SuppressWarnings("rawtypes")
	private List<Ringtone> loadOwnedRingtones() {
		// Starts from an empty list and so never returns null. For carrier type unc it also adds
		// the carrier-side owned ringtones, but only when the service check succeeds with open
		// status SUCCESS. It makes network calls and is called only from the 257 and 258
		// background cases.
		List<Ringtone> ownlist = new ArrayList<Ringtone>();
		RingtoneListResult ownRsp = new RingtoneLoader().getColorRingtoneList(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()));
		if (ownRsp != null && ownRsp.getRingtones() != null) {
			ownlist = ownRsp.getRingtones();
		}
		if (CarrierUtils.getCarrierType(getHostContext()).equals("unc")) {
			ColorRingtoneResult uncRsp = new RingtoneLoader().checkColorRingService(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext()));
			if (uncRsp != null && uncRsp.isSuccess() && uncRsp.getOpenStatus() == ColorRingtoneResult.SUCCESS) {
				ownlist.addAll(new RingtoneLoader().getUnicomOwnedRingtones(getHostContext(), RingtonePrefs.getPhoneNumber(getHostContext())));
			}
		}
		return ownlist;
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		Object obj = null;
		switch (msg.what) {
		case 513:// 加载数据成功
			obj = msg.obj;
			// 513 replaces every row with the first page. An empty page only shows a footer
			// message, and the list is shown in both cases.
			if (obj != null && ((List) obj).size() > 0) {
				adapter.clearItems();// 清空列表
				adapter.addItems((List<ColorRingtone>) obj);
				adapter.notifyDataSetChanged();
			} else {
				if (keyword != null) {
					listView.setProggressBarVisible("没有找到相关铃声，换个关键词试试吧");
				} else {
					listView.setProggressBarVisible("获取数据失败");
				}
			}
			showList();
			break;
		case 514: {// 加载更多数据

			// 514 appends a later page. For example, with exactly 20 rows, 20 is not more than
			// pageSize, so the list scrolls to row 0. Otherwise the empty or list view is chosen
			// by the row count.
			obj = msg.obj;
			int size = 0;
			if (obj != null && ((List) obj).size() > 0) {
				adapter.addItems((List<ColorRingtone>) obj);
			}
			listView.setProggressBarVisible(false);
			size = adapter.getCount();
			if (size <= pageSize) {
				listView.setSelection(0);
			}
			adapter.notifyDataSetChanged();
			if (adapter.getCount() <= 0) {
				showEmpty();
			}
			if (adapter.getCount() > 0) {
				showList();
			}
			break;
		}
		case 515:// 网络异常
			listView.setProggressBarVisible("网络加载失败");
			break;
		case 516:// 程序异常
			listView.setProggressBarVisible("程序异常");
			break;
		case 517:// 数据异常
			listView.setProggressBarVisible("数据解析异常");
			break;
		case 518:// 暂无分页数据
			listView.setProggressBarVisible("暂无更多");
			break;
		case 521: {// 第一页加载空数据
			showEmpty();
			break;
		}
		case 530:
			// Syncs every row's play state with the player.
			syncPlayStatus(adapter.getItems(), adapter);
			break;
		case 531:
			listView.setProggressBarVisible(false);
			break;
		case 532:// 重新加载列表
			// Sent by loadRecommendations after it switches ctId and chartName, so the first page
			// reloads for the new category.
			refresh();
			break;
		case 533:// 设置彩铃的结果
			dismissProgressDialog();
			// On success, the row at arg1 is saved as the default color ringtone setting and a
			// state-change broadcast is sent. A null result shows a network toast when offline,
			// and a failure toast otherwise.
			if (msg.obj != null && msg.obj instanceof ColorRingtoneResult) {
				ColorRingtoneResult result = (ColorRingtoneResult) msg.obj;
				if (result.isSuccess()) {
					ColorRingtoneSetting colordata = Ringtone
							.toColorSetting((Ringtone) adapter.getItems().get(msg.arg1));
					RingtonePrefs.saveDefaultColorRingtone(getHostContext(), colordata);
					adapter.notifyDataSetChanged();
					ToastUtils.show(getHostContext(), "设置成功", Toast.LENGTH_SHORT);

					BroadcastUtils.send(new Intent("com.zaltatro.android.boss.color_manage_state"));
				} else {
					ToastUtils.show(getHostContext(), "设置失败", Toast.LENGTH_SHORT);
				}
			} else {
				if (!DisplayUtils.isNetworkAvailable(getHostContext())) {
					ToastUtils.show(getHostContext(), "请检查网络！", Toast.LENGTH_SHORT);
				} else {
					showFailToast("设置失败");
				}
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleBackgroundMessage(Message msg) {
		String result = null;
		// This is reset on every message. If a 258 request returns nothing, ringtones stays null
		// and 515 is sent instead of the previous page being sent again.
		ringtones = null;

		switch (msg.what) {
		case 257:
			// A first-page load always restarts at page 1, whatever onPageLoad stored.
			pageIndex = 1;
			ColorRingtoneListResult colorRingtoneRspModel = null;
			if (!isFromSelectedTopics) {
				colorRingtoneRspModel = RingtoneLoader.getColorRingtones(getHostContext(),
						RingtonePrefs.getPhoneNumber(getHostContext()), ctId, pageIndex);
			} else {
				colorRingtoneRspModel = RingtoneLoader.getTopicColorRingtones(getHostContext(),
						RingtonePrefs.getPhoneNumber(getHostContext()), ctId, pageIndex);
			}

			if (colorRingtoneRspModel != null) {
				ringtones = colorRingtoneRspModel.list;
				result = colorRingtoneRspModel.next;
			}
			// Owned ringtones are fetched before the page is marked, so each listed row can be
			// flagged.
			List<Ringtone> ownRingtones = loadOwnedRingtones();// 拉取用户拥有彩铃
			// An empty next value or the literal text "null" both mean there are no further pages.
			if (TextUtils.isEmpty(result) || result.equals("null")) {
				hasMore = false;
			} else {
				hasMore = true;
			}
			// Called before any first-page result is posted to the UI handler.
			waitForFragmentFirstStart();
			if (ringtones != null) {
				if (ownRingtones != null) {
					// 刷新用户拥有的彩铃
					for (ColorRingtone ringtone : ringtones) {
						for (Ringtone ownRingtone : ownRingtones) {
							if (ownRingtone.getId() != null && ringtone.getId() != null
									&& ownRingtone.getId().equals(ringtone.getId())) {
								ringtone.setColorStatus(1);
								ringtone.setColorToneSource(ownRingtone.getColorToneSource());
								break;
							}
						}
					}
				}
				sendUiMessage(uiHandler.obtainMessage(513, ringtones));
			} else {
				// A null page, whether from a failed fetch or a missing list, switches to the
				// empty view with its refresh button.
				uiHandler.sendEmptyMessage(521);
			}
			break;
		case 258:
			// Fetches the page that onPageLoad stored in pageIndex. Without a network connection
			// it skips the fetch and sends 515.
			ColorRingtoneListResult moreResult = null;
			if (ToastUtils.isNetworkAvailable(getHostContext())) {
				if (!isFromSelectedTopics) {
					moreResult = RingtoneLoader.getColorRingtones(getHostContext(),
							RingtonePrefs.getPhoneNumber(getHostContext()), ctId, pageIndex);
				} else {
					moreResult = RingtoneLoader.getTopicColorRingtones(getHostContext(),
							RingtonePrefs.getPhoneNumber(getHostContext()), ctId, pageIndex);
				}

				if (moreResult != null) {
					ringtones = moreResult.list;
					result = moreResult.next;
				}

				if (TextUtils.isEmpty(result) || result.equals("null")) {
					hasMore = false;
				} else {
					hasMore = true;
				}
				List<Ringtone> ownList = loadOwnedRingtones();// 拉取用户拥有彩铃
				if (ringtones != null) {
					if (ownList != null) {
						// 刷新用户拥有的彩铃
						for (ColorRingtone ringtone : ringtones) {
							for (Ringtone ownRingtone : ownList) {
								if (ownRingtone.getId() != null && ringtone.getId() != null
										&& ownRingtone.getId().equals(ringtone.getId())) {
									ringtone.setColorStatus(1);
									ringtone.setColorToneSource(ownRingtone.getColorToneSource());
									break;
								}
							}
						}
					}
					sendUiMessage(uiHandler.obtainMessage(514, ringtones));
				} else {
					sendEmptyUiMessage(515);
				}
			} else {
				sendEmptyUiMessage(515);
			}
			break;
		case 259:
			try {
				// Exceptions from the category load are caught here, so they do not leave the
				// background handler.
				loadRecommendations();// 加载分类
			} catch (Exception e1) {
				ExceptionUtil.handle();
				e1.printStackTrace();
			}
			break;
		case 260:
			// Reads the row from the adapter by position, so the list must not have changed since
			// the row was tapped.
			int position = msg.arg1;
			Ringtone ringtone = (Ringtone) adapter.getItems().get(position);
			ColorRingtoneResult apiResponse = null;
			// For carrier type unc, a row whose source is 2 uses the unicom setter. Every other
			// case uses setColorRingtone with the stored order code.
			if (CarrierUtils.getCarrierType(getHostContext()).equals("unc")) {
				if (ringtone.getColorToneSource() == 2) {
					apiResponse = (new RingtoneLoader()).setUnicomColorRingtone(getHostContext(),
							RingtonePrefs.getPhoneNumber(getHostContext()), ringtone);
				} else {
					apiResponse = (new RingtoneLoader()).setColorRingtone(getHostContext(),
							RingtonePrefs.getPhoneNumber(getHostContext()), ringtone.getId(),
							RingtonePrefs.getOrderCode(getHostContext()));
				}
			} else {
				apiResponse = (new RingtoneLoader()).setColorRingtone(getHostContext(),
						RingtonePrefs.getPhoneNumber(getHostContext()), ringtone.getId(),
						RingtonePrefs.getOrderCode(getHostContext()));
			}

			// For carrier type cmm, response code 100021 closes the progress dialog and reopens
			// the verify dialog on the UI handler. Any other response, null included, goes to 533
			// with the row position.
			if (CarrierUtils.getCarrierType(getHostContext()).equals("cmm") && apiResponse != null
					&& apiResponse.getCode().equals("100021")) {

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						showPhoneVerifyDialog();
					}
				});
			} else {
				Message m = new Message();
				m.what = 533;
				m.obj = apiResponse;
				m.arg1 = position;
				sendUiMessage(m);
			}

			break;
		default:
			break;
		}
	}

	/** 加载分类列表，按排序值排序后取第8个分类 */
	private void loadRecommendations() {
		if (!DisplayUtils.isNetworkAvailable(getActivity())) {
			sendEmptyUiMessage(521);
		} else {
			ColorRingCategoryResult rsp = new RingtoneLoader().getCategories(getActivity(), 1, 20,
					RingtonePrefs.getPhoneNumber(getActivity()));
			if (rsp != null) {
				List<ColorRingCategory> playlists = rsp.getList();
				if (playlists != null) {
					for (int i = 0; i < playlists.size() - 1; i++) {
						for (int j = i + 1; j < playlists.size(); j++) {
							int recommendIndex = ((ColorRingCategory) playlists.get(i)).getSort();
							int recommendJIndex = ((ColorRingCategory) playlists.get(j)).getSort();
							ColorRingCategory tempList = (ColorRingCategory) playlists.get(j);
							if (recommendIndex > recommendJIndex) {
								playlists.set(j, playlists.get(i));
								playlists.set(i, tempList);
							}
						}
					}
				}
			} else {
				sendEmptyUiMessage(521);
			}
			if (rsp != null && rsp.getList().size() > 7) {
				ColorRingCategory recommend = (ColorRingCategory) rsp.getList().get(7);
				ctId = recommend.getId();
				chartName = recommend.getName();
				sendEmptyUiMessage(532);
			}
		}

	}

	/** 刷新 */
	public void refresh() {
		// A refresh reloads only the first page and replaces every row.
		loadFirstPage();
	}

	/** 加载第一页 */
	public void loadFirstPage() {
		sendEmptyBackgroundMessage(257);
	}

	@Override
	public void onPageLoad(int size, int total) {
		listView.setProggressBarVisible(true);
		// Derives the next page from the rows already held. For example, 40 rows with a size of 20
		// give 40/20+1 = 3, and 45 rows also give 3 because of integer division.
		pageIndex = (adapter.getCount() / size) + 1;
		listView.setPageIndex(pageIndex);
		sendEmptyBackgroundMessage(258);
	}

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}

	/** 刷新按钮的点击 */
	private final View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Failures from data collection are swallowed, so the click still works.
				DataCollector.getForeCollector().onClick(v);
			} catch (Throwable t) {
			}
			boolean status = LoginManager.isOnline();
			// When offline, only the offline dialog is shown. When online, 12546 is queued, the
			// loading view is shown and the first page is reloaded.
			if (!status) {
				DisplayUtils.showOfflineDialog(getActivity());
			} else {
				sendEmptyBackgroundMessage(12546);
				showLoading();
				sendEmptyBackgroundMessage(257);
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private class RingtoneStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();// 分发播放广播
			List<ColorRingtone> list = adapter.getItems();
			// The matching row takes the broadcast play state and every other row is set to 0. If
			// the matching row and the broadcast both have state 2, it returns without notifying
			// the adapter.
			if (action != null && intent.getAction().equals("com.zaltatro.android.boss.ringtone.load_play")) {
				Ringtone mDemoRingtoneData = (Ringtone) intent.getExtras()
						.getSerializable("com.zaltatro.android.ringtone.play_state");
				if (mDemoRingtoneData != null) {
					for (Ringtone ringtone : list) {

						if (mDemoRingtoneData.getId().equals(ringtone.getId())) {
							if (ringtone.getPlayState() == 2 && mDemoRingtoneData.getPlayState() == 2) {
								return;
							}

							ringtone.setPlayState(mDemoRingtoneData.getPlayState());
						} else {
							ringtone.setPlayState(0);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			// Updates only the first row with the same id. Download state 12 also shows the
			// cache-failed toast.
			if (action != null && intent.getAction().equals("com.zaltatro.android.boss.ringtone.load_down")) {
				Ringtone mDemoRingtoneData = (Ringtone) intent.getExtras()
						.getSerializable("com.zaltatro.android.ringtone.down_state");
				if (mDemoRingtoneData != null) {
					for (Ringtone ringtone : list) {

						if (mDemoRingtoneData.getId().equals(ringtone.getId())) {
							ringtone.setDownloadState(mDemoRingtoneData.getDownloadState());
							if (mDemoRingtoneData.getDownloadState() == 12) {
								ToastUtils.show(ColorRingListFragment.this.getHostContext(),
										ColorRingListFragment.this.getHostContext().getString(R.string.music_cache_failed),
										Toast.LENGTH_LONG);
							}
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			// Marks the subscribed row as owned, with its source taken from the extra (default 1).
			// needRefresh makes the next resume redraw the rows.
			if (action != null && intent.getAction().equals("com.zaltatro.viper.action.ringtone_sub_success")) {
				String id = intent.getStringExtra("rbtID");
				if (!TextUtils.isEmpty(id) && list != null) {
					needRefresh = true;
					for (ColorRingtone ringtone : list) {
						if (ringtone.getId() != null && ringtone.getId().equals(id)) {
							ringtone.setColorStatus(1);
							ringtone.setColorToneSource(intent.getIntExtra("colorSource", 1));
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			// 刷新播放状态列表
			if (action.equals("com.zaltatro.viper.action.playback_service_initialized")) {
				PlayerController.addPlaybackCallback(playbackCallback);
				Message m = uiHandler.obtainMessage(530);
				sendUiMessage(m);
			} else if (action.equals("com.zaltatro.android.boss.manager_delete_color_ringtone_message")) {// 彩铃退订更新状态
				// Sets color status 0 on the row whose id matches the deleted id.
				String delID = intent.getStringExtra("deletedID");
				if (!TextUtils.isEmpty(delID) && list != null) {
					for (ColorRingtone ringtone : list) {
						if (ringtone.getId() != null && ringtone.getId().equals(delID)) {
							ringtone.setColorStatus(0);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// Redraws once for a subscription received while away, then syncs play state with the
		// player.
		if (needRefresh && adapter != null) {
			adapter.notifyDataSetChanged();
			needRefresh = false;
		}
		refreshPlayState();
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		// Pauses the player before syncing, so the rows reflect the paused state.
		PlayerController.pause();
		refreshPlayState();
	}

	/** 刷新播放状态 */
	public void refreshPlayState() {
		// Only rows are changed when the adapter has items and a ringtone is playing, but the
		// adapter is notified whenever it exists.
		if (adapter != null) {
			String mId = PlayerController.getPlayingId();// 获取播放歌曲的id
			if (mId != null) {
				if (adapter.getCount() > 0) {
					Ringtone mRingtone = null;
					for (Ringtone ringtone : adapter.getItems()) {
						if (mId.equals(ringtone.getId())) {
							mRingtone = ringtone;
							break;
						}
					}
					// isPaused is called even when the playing id matches no row. When paused,
					// all rows are cleared and the match gets state 6. Otherwise only the match is
					// set to 0.
					if (PlayerController.isPaused(mRingtone)) {// 播放
						adapter.resetPlayingStates();
						if (mRingtone != null) {
							mRingtone.setPlayState(6);
						}
					} else {// 暂停
						if (mRingtone != null) {
							mRingtone.setPlayState(0);
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSkinColorChanged() {
		// Redraws the rows so they pick up the new skin color.
		super.onSkinColorChanged();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}

/*
 * Shows the signed-in user's download history as a checkable list and lets the user delete
 * entries. Work is split between two handlers: workHandler runs on the fragment's work looper to
 * fetch history, turn checked positions into a delete request and send the deletion, and uiHandler
 * applies each result to the views. The same message codes mean different steps on each handler,
 * so a code must be read together with the handler it is sent to. musicList is filled on the
 * worker and read on the UI side, and the four layouts (loading, content, refresh bar, empty) are
 * toggled so that exactly one is visible at a time.
 */
package com.zaltatro.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 下载历史
 */
public class DownloadHistroyFragment extends DelegateFragment implements View.OnClickListener, DownloadSelectorFragment {
	private HistoryAdapter historyAdapter;
	private View emptyLayout;
	private View contentLayout;
	private View refreshBar;
	private View loadingBar;
	/**
	 * Handler bound to the fragment's work looper; every network call of this screen is posted
	 * here.
	 */
	private HistoryHandler workHandler;
	private DownloadHistory historyModel;
	/**
	 * True only when a logged-in user id is nonzero; decides whether the first load is started or
	 * the login screen is opened.
	 */
	private boolean hasHistory = false;
	private TextView countText;
	/**
	 * Raw server items from the last successful fetch; musicList holds the same entries converted
	 * for the list, index for index.
	 */
	private ArrayList<DownloadHistory.HistoryItem> historyItems = new ArrayList<DownloadHistory.HistoryItem>();
	private ArrayList<KGMusicForUI> musicList = new ArrayList<KGMusicForUI>();
	private boolean destroyed = false;
	/**
	 * Set by the worker when the server reports one of the two login error codes; while true the
	 * first-start hint dialog is not shown.
	 */
	private boolean loginRequired = false;

	/**
	 * Codes 1 to 6 are shared by workHandler and uiHandler with different meanings per handler;
	 * the trailing notes describe the worker-side step.
	 */
	private final int msgLoad = 1; // 加载下载历史
	private final int msgCheck = 2; // 检测勾选而删除
	private final int msgEmpty = 3; // 确实删除
	private final int msgConfirm = 4; // 显示删除确认对话框
	private final int msgRefresh = 5; // 更新列表
	private final int msgError = 6; // 状态异常

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kg_download_histroy, container, false);
	}

	@Override
	public boolean canSlide() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.setInvokeFragmentFirstStartBySelf();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.viper.user_login_success");
		BroadcastUtils.registerLocal(loginReceiver, intentFilter);

		// A zero user id means nobody is logged in.
		hasHistory = UserVipHelper.getLoginUserId() != 0;
		workHandler = new HistoryHandler(this.getWorkLooper());
		historyModel = new DownloadHistory(getActivity());

		this.enableTitleDelegate(null);
		setupDelegates();

		getEditModeDelegate().autoExitOnAction = false;

		initDelegates();

		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setTitleRes(R.string.navigation_download_histroy);
		getTitleDelegate().setSearchVisible(false);
		getTitleDelegate().setLegacyFlag(false);

		this.registerForContextMenu(getListDelegate().getListView());
		getListDelegate().getListView().setHeaderDividersEnabled(false);
		getListDelegate().getListView().setDivider(null);

		contentLayout = findViewById(R.id.content);
		emptyLayout = findViewById(R.id.history_empty_layout);
		refreshBar = findViewById(R.id.refresh_bar);
		loadingBar = findViewById(R.id.loading_bar);
		countText = (TextView) findViewById(R.id.common_title_total_count_text);

		((Button) findViewById(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh still posts a load even when the service flag is off, after showing
				// the unavailable notice.
				if (!UserVipHelper.isServiceFlag()) {
					DisplayUtils.showServiceUnavailable(getActivity());
				}
				// Removing a pending load first collapses repeated taps into one fetch.
				workHandler.removeMessages(msgLoad);
				workHandler.sendEmptyMessage(msgLoad);
			}
		});

		historyAdapter = new HistoryAdapter(this, null, null, getListDelegate().getOnItemClickListener(), getListDelegate().getOnItemLongClickListener(), QuickMenuHelper.createFullSongMenu(this));

		/**
		 * 多次tap会跳顶
		 */
		getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
			@Override
			public void onTitleMultiTap(View v) {
				if (getListDelegate() != null)
					getListDelegate().scrollToTop();
			}
		});

		// Three start paths: service unavailable shows the refresh bar, a logged-in user gets a
		// traced, delayed load behind the loading view, and otherwise the login screen opens;
		// after login, loginReceiver triggers the load.
		if (!UserVipHelper.isServiceFlag()) {
			DisplayUtils.showServiceUnavailable(getActivity());
			showRefreshView();
		} else if (hasHistory) {
			CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.DOWNLOAD_HISTORY));
			showLoadingView();
			workHandler.removeMessages(msgLoad);
			workHandler.sendEmptyMessageDelayed(msgLoad, 500L);
		} else {
			NavigationUtils.startLogin(getContext());
		}
	}

	private void setupDelegates() {
		this.enableListDelegate(new ListDelegate.ListDelegateCallback() {
			@Override
			public void onItemClick(ListView v, View str, int i, long l) {
				// A raw position equal to the data count is ignored; other positions have the
				// list's header views subtracted before the adapter toggles that row's check.
				if (i == historyAdapter.getDataCount())
					return;
				i -= getListDelegate().getListView().getHeaderViewsCount();
				historyAdapter.toggleCheck(i);
				getListDelegate().refreshAdapter(historyAdapter);
				refreshListState();
			}

			@Override
			public void onListScrolled(int percent) {
			}

			@Override
			public void onMenuItemClick(MenuItem item, int d, View anchor) {
			}

			@Override
			public boolean onItemLongClick(int percent) {
				return false;
			}
		});
		this.enableEditModeDelegate(editModeCallback);
	}

	public void showLoadingView() {
		loadingBar.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	/**
	 * Chooses the content layout only when the adapter exists and holds at least one item; a null
	 * adapter or zero items shows the empty layout.
	 */
	public void showContentOrEmpty() {
		loadingBar.setVisibility(View.GONE);
		if (historyAdapter != null && historyAdapter.getDataCount() > 0) {
			emptyLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			refreshBar.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			refreshBar.setVisibility(View.GONE);
		}
	}

	public void showRefreshView() {
		loadingBar.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		refreshBar.setVisibility(View.VISIBLE);
	}

	public void showEmptyView() {
		loadingBar.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);
	}

	/**
	 * Runs on the UI thread; the message is formatted with the number of selected names, and
	 * confirming posts the request to the worker as msgEmpty, replacing any pending one.
	 */
	private void showDeleteDialog(DeleteRequest request) {
		final MessageDialog dialog = new MessageDialog(getContext());
		String content = getString(R.string.kg_dialog_delete_edit_title, request.names.size(), "下载历史");
		dialog.setTitle(getString(R.string.kg_pop_delete_audio));
		dialog.setMessage(content);
		dialog.setClickListener(new DialogClickListener() {
			@Override
			public void onPositiveClick() {
				workHandler.removeMessages(msgEmpty);
				Message message = new Message();
				message.what = msgEmpty;
				message.obj = request;
				workHandler.sendMessage(message);
			}

			@Override
			public void onNegativeClick() {}

			@Override
			public void onOptionClick(DialogOption option) {}
		});
		dialog.show();
	}

	public void refreshListState() {
		showContentOrEmpty();
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public void onScreenStateChanged(int screen) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases edit mode only if it is active, then marks the fragment destroyed so uiHandler
		// drops later messages and clears queued ones.
		if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
			getEditModeDelegate().release();
		}
		BroadcastUtils.unregisterReceiver(loginReceiver);
		destroyed = true;
		uiHandler.removeCallbacksAndMessages(null);
	}

	private void refreshListOnUi() {
		// Called from worker code, so the adapter refresh is posted to the activity's UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getListDelegate().refreshAdapter(historyAdapter);
			}
		});
	}

	private void reloadHistory() {
		// Does nothing before the adapter exists; otherwise queues a single fresh load on the
		// worker.
		if (historyAdapter != null) {
			workHandler.removeMessages(msgLoad);
			workHandler.sendEmptyMessage(msgLoad);
		}
	}

	// token 失效时清空列表并提示重新登录
	private boolean handleErrorCode(int errorCode) {
		// Both codes clear musicList and the adapter, show the empty view through uiHandler and
		// open the login dialog; returning false lets the caller fall back to the refresh bar.
		if (errorCode == 20017 || errorCode == 20018) {
			if (musicList != null)
				musicList.clear();
			historyAdapter.clearData();
			historyAdapter.notifyDataSetChanged();
			uiHandler.sendEmptyMessage(msgEmpty);
			KGSystemUtil.showLoginDialogWithTokenIllegal(getContext());
			return true;
		}
		return false;
	}

	@Override
	public 	/**
	 * 切换到编辑模式
	 */
	void turnToEditMode() {
		// Runs each time the UI receives a loaded list, rebinding the edit-mode delegate to the
		// adapter with source type 10, the source path and the title passed in the arguments under
		// "title_key".
		getEditModeDelegate().setSourceType(10);
		getEditModeDelegate().setSource(getSourcePath());
		getEditModeDelegate().setPlaylistTitle(getArguments().getString("title_key"));
		getEditModeDelegate().bindAdapter(historyAdapter, getListDelegate().getListView());
	}

	@Override
	public 	/**
	 * 删除选中的下载历史项
	 * @param obj 选中项的位置
	 */
	void deleteSelected(int[] obj) {
		// When the service flag is off nothing is sent; otherwise the selected positions go to the
		// worker, which maps them to songs and asks for confirmation.
		if (!UserVipHelper.isServiceFlag()) {
			DisplayUtils.showServiceUnavailable(getActivity());
		} else {
			workHandler.removeMessages(msgCheck);
			Message message = new Message();
			message.obj = obj;
			message.what = msgCheck;
			workHandler.sendMessage(message);
		}
	}

	private EditModeDelegate.EditModeCallback editModeCallback = new EditModeDelegate.EditModeCallback() {
		@Override
		public void onTitleChanged(String title) {
		}

		@Override
		public void onEditModeExit() {
			// Exits edit mode and closes the fragment only while the empty layout is hidden; with
			// the empty view showing the call has no effect beyond debug logging.
			if (emptyLayout.getVisibility() != View.VISIBLE) {
				getEditModeDelegate().exitEditMode();
				finish();
			}
			if (DebugLog.isDebug) {
				DebugLog.d("cancelEditMode", "cancelEditMode");
			}
		}

		@Override
		public void downloadMusicWithSelector(KGSong[] downloadArrays, String keyFrom) {
		}

		@Override
		public void onAllCheckedChanged(boolean isAllChecked) {
		}

		@Override
		public void onCheckToggled() {
		}
	};

	@Override
	public void onClick(View v) {
	}

	/**
	 * Parallel lists: the name and song id at the same index belong to the same entry.
	 */
	class DeleteRequest {
		ArrayList<String> names;
		ArrayList<Long> ids;
	}

	private class HistoryHandler extends Handler {
		public HistoryHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgLoad: // 获取历史
			{
				// Outcomes: null response goes to UI msgCheck with no code (refresh bar); status 1
				// with no items goes to msgEmpty; status 1 with items builds musicList and goes to
				// msgLoad; a login code sets loginRequired and passes the code to msgCheck; any
				// other code toasts and passes it to msgCheck.
				DownloadHistory.HistoryResponse response = historyModel.fetchHistory();
				if (response == null) {
					loginRequired = false;
					showToast("获取下载历史失败");
					uiHandler.sendEmptyMessage(msgCheck);
				} else {
					if (response.status == 1) {
						if (response.data == null || response.data.items == null || response.data.items.size() <= 0) {
							loginRequired = false;
							uiHandler.sendEmptyMessage(msgEmpty);
						} else {
							// Clears the previous result so a reload replaces rather than appends.
							if (musicList != null && musicList.size() > 0)
								musicList.clear();

							historyItems = response.data.items;
							// Each server item becomes one KGMusic tagged with source 1006 and
							// this fragment's source path, then is wrapped for the list.
							for (int i = 0; i < historyItems.size(); i++) {
								KGMusic music = new KGMusic();
								music.setFileName(historyItems.get(i).fileName);
								music.setHashValue(historyItems.get(i).hash);
								music.setSize(historyItems.get(i).size);
								music.setBitrate(historyItems.get(i).bitrate);
								music.setDuration(historyItems.get(i).duration);
								music.setHash320(historyItems.get(i).hash320);
								music.setHash640(historyItems.get(i).hash640);
								music.setSize320(historyItems.get(i).size320);
								music.setSize640(historyItems.get(i).size640);
								music.setAlbumId(historyItems.get(i).albumId);
								music.setMixId(historyItems.get(i).mixSongId);
								music.setSource(1006);
								music.setSourcePath(getSourcePath());
								music.setMusicTransParamEnenty(historyItems.get(i).getMusicTransParamEnenty());
								musicList.add(new KGMusicForUI(music));
							}
							ScanUtil.addMusicsForUi(musicList, false);
							loginRequired = false;
							// waitForFragmentFirstStart runs before the list is posted to the UI.
							waitForFragmentFirstStart();
							uiHandler.sendEmptyMessage(msgLoad);
						}
					} else if (response.errorCode == 20017 || response.errorCode == 20018) {
						loginRequired = true;
						uiHandler.obtainMessage(msgCheck, response.errorCode).sendToTarget();
					} else {
						loginRequired = false;
						showToast("获取下载历史失败");
						uiHandler.obtainMessage(msgCheck, response.errorCode).sendToTarget();
					}
				}
			}
				break;
			case msgCheck: // 检测勾选删除
			{
				// Positions past the end of musicList are skipped; for offsets [0, 5] with 3 songs
				// only offset 0 becomes part of the request.
				int[] delOffset = (int[]) msg.obj;
				ArrayList<String> delFname = new ArrayList<String>();
				ArrayList<Long> delSongid = new ArrayList<Long>();
				for (int i = 0; i < delOffset.length; i++) {
					int offset = delOffset[i];
					if (offset < musicList.size()) {
						KGMusic music = musicList.get(offset);
						String fname = music.getFileName();
						long songid = music.getSongId();
						delFname.add(fname);
						delSongid.add(Long.valueOf(songid));
					}
				}
				// No dialog is shown when no valid position remains.
				if (delFname.size() > 0) {
					DeleteRequest request = new DeleteRequest();
					request.names = delFname;
					request.ids = delSongid;
					uiHandler.removeMessages(msgConfirm);
					Message message = new Message();
					message.what = msgConfirm;
					message.obj = request;
					uiHandler.sendMessage(message);
				}
			}
				break;
			case msgEmpty: // 确实删除
			{
				DeleteRequest request = (DeleteRequest) msg.obj;
				// Replaces the shared model with a fresh instance before deleting.
				historyModel = new DownloadHistory(getActivity());
				DownloadHistory.OperationResult response = historyModel.deleteHistory(request.names, request.ids);
				if (response == null) {
					showToast("未能删除，网络异常，请稍后重试");
				} else if (response.status == 1) {
					showToast("删除成功");
					LoginManager.notifyDownloadHistoryChanged();
					reloadHistory();
				} else {
					// The generic toast is skipped for the two login codes because handleErrorCode
					// shows the login dialog instead.
					if (response.errorCode != 20017 && response.errorCode != 20018) {
						showToast("未能删除，网络异常，请稍后重试");
					}
					uiHandler.obtainMessage(msgError, response.errorCode).sendToTarget();
				}
			}
				break;
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it dispatches on the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed)
				return;

			// The hint dialog can appear on any UI message while the preference is set; onShow
			// clears the preference, so it is shown only once.
			if (SettingPreferences.getInstance().isDownloadHistroyShowFirstStartDialog() && !loginRequired) {
				MessageDialog dialog = new MessageDialog(getContext());
				dialog.setNegativeButtonVisible(false);
				dialog.setButtonMode(0);
				dialog.setPositiveText("我知道了");
				dialog.setMessage("这里可浏览各个终端的下载记录，方便你查看或再次下载");
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						SettingPreferences.getInstance().setDownloadHistroyShowFirstStartDialog(false);
					}
				});
				dialog.show();
			}

			switch (msg.what) {
			case msgLoad:
				turnToEditMode();
				historyAdapter.clearData();
				historyAdapter.setData(musicList);
				getListDelegate().setAdapter(historyAdapter);
				// With 12 songs the count reads "共12首".
				countText.setText("共" + musicList.size() + "首");
				refreshListState();
				getListDelegate().refreshAdapter(historyAdapter);
				break;
			// On this handler msgCheck means the fetch failed: a known login code is handled by
			// handleErrorCode, any other code or a null code shows the refresh bar, and edit mode
			// is left in both cases.
			case msgCheck: // 获取数据失败
			{
				if (msg.obj != null) {
					int errorCode = (Integer) msg.obj;
					if (!handleErrorCode(errorCode)) {
						showRefreshView();
					}
				} else {
					showRefreshView();
				}
				if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
					getEditModeDelegate().exitEditMode();
				}
			}
				break;
			// On this handler msgEmpty shows the empty view for an empty history or a cleared
			// login state.
			case msgEmpty:
				showEmptyView();
				if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
					getEditModeDelegate().exitEditMode();
				}
				break;
			case msgConfirm: // 显示确认对话框
				showDeleteDialog((DeleteRequest) msg.obj);
				break;
			case msgRefresh:
				historyAdapter.addData(musicList);
				refreshListOnUi();
				break;
			// Sent by the worker when a deletion is rejected; only the two login codes change the
			// screen.
			case msgError:
				if (msg.obj != null)
					handleErrorCode((Integer) msg.obj);
				break;
			}// end of switch
		}// end of handleMessage
	};

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			// A successful login hides the list behind the loading view and queues one delayed
			// reload.
			if ("com.zaltatro.viper.user_login_success".equals(action)) {
				showLoadingView();
				workHandler.removeMessages(msgLoad);
				workHandler.sendEmptyMessageDelayed(msgLoad, 500);
			}
		}
	};
}

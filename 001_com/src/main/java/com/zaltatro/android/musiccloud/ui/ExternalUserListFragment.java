/*
 * Lets the user pick which stored cloud account is active, or add one through a web authorization
 * page. Stored accounts come from NetDiskUserDao and are shown in a KgListView. Tapping an account
 * either switches to it at once or first refreshes its token on the work looper through
 * UserActionHandler. Adding an account runs as a chain: a StringHolder event sets the auth code,
 * message 1 fetches a token, message 3 queries the user info, SaveUserHandler hands that info back
 * to the main looper, and saveAndBindAccount stores it. The steps pass state through
 * currentAccount and the path held by LocalMusicDeleter, so each step relies on the one before
 * having set them, and every successful path ends in finishAndNotify.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.adapter.UserListAdapter;
import com.zaltatro.android.musiccloud.util.LocalMusicDeleter;
import com.zaltatro.android.musiccloud.bean.CloudAccountChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.android.musiccloud.bean.CloudSyncInfo;
import com.zaltatro.android.musiccloud.bean.StringHolder;
import com.zaltatro.android.musiccloud.api.CloudApi;
import com.zaltatro.android.musiccloud.api.CloudApiImpl;
import com.zaltatro.android.userCenter.UserCenterHelper;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.musiccloud.NetDiskUserDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ExternalUserListFragment extends DelegateFragment implements View.OnClickListener {

	private View addDiskButton;
	private KgListView userListView;
	private UserListAdapter adapter;
	/**
	 * Handler on the work looper that runs the network steps for messages 1, 2 and 3; initHandlers
	 * creates it, so it is null until onViewCreated has run.
	 */
	private UserActionHandler actionHandler;
	/**
	 * Handler on the main looper that receives the queried user info from message 3 and starts
	 * saveAndBindAccount.
	 */
	private SaveUserHandler saveHandler;
	/**
	 * Created in onActivityCreated; each handler case returns early while it is still null.
	 */
	private CloudApi dataSource;
	/**
	 * Token set by message 1 or 2; message 3 and saveAndBindAccount read it, so it must be set
	 * before either of them runs.
	 */
	private CloudSyncInfo currentAccount;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers for events such as the StringHolder that onEventMainThread receives.
		EventBusKeys.register(getActivity().getClassLoader(), ExternalUserListFragment.class.getName(), this);
		dataSource = new CloudApiImpl();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.music_external_disk_main_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setTitle("选择云账号登录");
		getTitleDelegate().setBackVisibility(android.view.View.GONE);
		
		initViews();
		// The handlers must exist before any tap or event can send them messages.
		initHandlers();
		refreshList();
	}
	
	private void initViews() {
		addDiskButton = findViewById(R.id.add_external_disk);
		addDiskButton.setOnClickListener(this);
		
		userListView = (KgListView) findViewById(R.id.disk_user_info_list);
		adapter = new UserListAdapter(getContext(), Glide.with(this));
		userListView.setAdapter(adapter);
		
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against positions outside the adapter, e.g. position 3 in a list of 3
				// rows.
				if (position < 0 || position >= adapter.getCount()) return;
				
				CloudFileInfo user = (CloudFileInfo) adapter.getItem(position);
				if (user == null) {
					return;
				}
				// getSampleRate() is the account key compared with the stored uk setting, so
				// tapping the account already in use does nothing.
				if (user.getSampleRate() == CommonSettingPrefs.getInstance().getBaiduDiskUk()) {
					return;
				}
				
				// Stores the tapped account's file hash in LocalMusicDeleter before isCloudValid
				// runs.
				LocalMusicDeleter.setPath(user.getFileHash());
				
				// The token has to be refreshed on the work looper before switching
				if (!LocalMusicDeleter.isCloudValid()) {
					// Drops any pending refresh, so two quick taps leave only the latest user
					// queued.
					actionHandler.removeMessages(2);
					final Message message = new Message();
					message.what = 2;
					message.obj = user;
					actionHandler.sendMessage(message);
				} else {
					// Marks the previously active account 0 and the tapped one 1 before the
					// settings are switched to it.
					NetDiskUserDao.updateStatus(CommonSettingPrefs.getInstance().getBaiduDiskUk(), 0);
					NetDiskUserDao.updateStatus(user.getSampleRate(), 1);

                    saveAccountSettings(user);
					refreshList();
					finishAndNotify();
				}
			}
		});
	}

	/**
	 * Posts to the UI thread because it is also reached from the work looper and TaskExecutor
	 * threads; it resets the data cursor to 0, closes the fragment and posts
	 * CloudAccountChangedEvent.
	 */
	private void finishAndNotify() {
		runOnUITread(new Runnable() {
            @Override
            public void run() {
                CommonSettingPrefs.getInstance().setBaiduDataCursor(0L);
                finish();
                EventBus.getDefault().post(new CloudAccountChangedEvent());
            }
        });
	}
	
	/**
	 * CloudFileInfo fields act as account slots here: getSampleRate holds the uk, getAlbum the
	 * access token, getArtist the refresh token and getFileSize the token expiry.
	 */
	private void saveAccountSettings(CloudFileInfo user) {
		CommonSettingPrefs.getInstance().setBaiduDiskUk(user.getSampleRate());
		CommonSettingPrefs.getInstance().setCloudUserName(user.getFilePath());
		CommonSettingPrefs.getInstance().setCloudUserName(user.getCoverPath());
		CommonSettingPrefs.getInstance().setBaiduDataCursor(user.getSyncTime());
		CommonSettingPrefs.getInstance().setBaiduAccessToken(user.getAlbum());
		CommonSettingPrefs.getInstance().setBaiduRefreshAccessToken(user.getArtist());
		CommonSettingPrefs.getInstance().setBaiduAccessTokenExpires(user.getFileSize());
	}

	private void refreshList() {
		ArrayList<CloudFileInfo> infos = NetDiskUserDao.getAllUsers();
		// A null or empty DAO result returns early and leaves the rows already in the adapter in
		// place.
		if (infos == null || infos.size() <= 0) {
			return;
		}
		adapter.setItems(infos);
		adapter.notifyDataSetChanged();
	}
	
	private void initHandlers() {
		// Network steps run on getWorkLooper, off the main thread, while the save step is routed
		// back through the main looper.
		actionHandler = new UserActionHandler(this, getWorkLooper());
		saveHandler = new SaveUserHandler(this, Looper.getMainLooper());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears queued messages so no handler step runs after the view is gone; the handlers also
		// check isAlive themselves.
		EventBus.getDefault().unregister(this);
		if (actionHandler != null) {
			actionHandler.removeCallbacksAndMessages(null);
		}
		if (saveHandler != null) {
			saveHandler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == null) return;
		if (v.getId() == R.id.add_external_disk) {
			openBaiduAuth();
		}
	}
	
	private void openBaiduAuth() {
		// The VIP user id is placed in the state parameter of the authorization URL.
		long mWapAuthId = UserVipHelper.getUserId();
		com.zaltatro.common.apm.auto.ApmModel.create().begin("111205");
		
		String BAIDU_WEBVIEW_URL =
		"https://openapi.baidu.com/oauth/2.0/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://oauth.example/baidu/oauth/login_success&state="
		+mWapAuthId+"&scope=basic,netdisk&device_id=YOUR_DEVICE_ID&display=mobile";
		
		// The add flow goes on only when onEventMainThread later receives a non-empty
		// StringHolder.
		KugouWebUtils.openWebFragment("添加云服务", BAIDU_WEBVIEW_URL);
	}
	
	/**
	 * Runs on the work looper: 1 fetches the token, 2 refreshes it and switches the account,
	 * 3 queries the user info of the current token.
	 */
	private static class UserActionHandler extends Handler {
		
		private WeakReference<ExternalUserListFragment> fragmentRef;
		
		public UserActionHandler(ExternalUserListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the fragment be collected while messages wait; if it has
			// been collected or is no longer alive, the message is dropped.
			final ExternalUserListFragment fragment = fragmentRef.get();
			if (fragment == null || !fragment.isAlive()) {
				return;
			}
			
			switch (msg.what) {
			case 1:
				if (fragment.dataSource == null) {
					return;
				}
				
				// Message 1 exchanges the code held in LocalMusicDeleter for a token; on success
				// it stores the token and queues message 3.
				CloudSyncInfo info = fragment.dataSource.getToken(LocalMusicDeleter.getPath());
				String fs = "0";
				if (info != null) {
					fs = "1";
					fragment.setCurrentAccount(info);
					fragment.requestQueryAccount();
				}
				// Reports the outcome either way, with fs "1" when a token came back and "0" when
				// none did.
				BackgroundServiceUtil.trackTask(new ItemTask(fragment.getContext(), EasyTraceEvent.EVENT_520272).setFs(fs));
				break;
			case 2:
				if (fragment.dataSource == null) {
					return;
				}
				
				// This uses the refresh token stored for the tapped user.
				CloudSyncInfo newInfo = msg.obj == null ? null : fragment.dataSource.refreshToken(((CloudFileInfo) msg.obj).getArtist());
				// Message 2: a null refresh result ends the step, so the tap has no effect and the
				// active account stays as it was.
				if (newInfo != null && msg.obj != null) {
					fragment.setCurrentAccount(newInfo);
					final CloudFileInfo user = (CloudFileInfo) msg.obj;
					// Writes the new access token, refresh token and expiry into the same slots
					// that saveAccountSettings reads.
					user.setAlbum(newInfo.getPath());
					user.setArtist(newInfo.getName());
					user.setFileSize(newInfo.getTrackId());
                    NetDiskUserDao.updateStatus(CommonSettingPrefs.getInstance().getBaiduDiskUk(), 0);
					NetDiskUserDao.updateStatus(user.getSampleRate(), 1);
					// The DAO updates run here on the work looper; only the prefs, list and finish
					// work is posted to the UI thread.
					NetDiskUserDao.updateToken(user.getSampleRate(), newInfo);
					
					fragment.runOnUITread(new Runnable() {
						@Override
						public void run() {
							fragment.saveAccountSettings(user);
							fragment.refreshList();
							fragment.finishAndNotify();
						}
					});
				}
				break;
			case 3:
				if (fragment.dataSource == null) {
					return;
				}
				
				if (fragment.currentAccount != null) {
					// Message 3 looks up the user behind the access token held in
					// currentAccount.getPath().
					CloudFileInfo userInfo = fragment.dataSource.getUserInfo(fragment.currentAccount.getPath());
					// A null result or any non-zero getTrackNumber() counts as a failed query and
					// ends the chain with an error toast.
					if (userInfo == null || userInfo.getTrackNumber() != 0) {
                        ToastUtils.showError(fragment.getContext(), "查询信息失败，可退出页面重新授权!");
						return;
					}

					// Sending the info to SaveUserHandler moves saveAndBindAccount onto the main
					// looper; removing first keeps at most one save pending.
					fragment.saveHandler.removeMessages(0x01);
					Message message = new Message();
					message.what = 1;
					message.obj = userInfo;
					fragment.saveHandler.sendMessage(message);

					BackgroundServiceUtil.trackTask(new ItemTask(fragment.getContext(), EasyTraceEvent.CLOUD_AUTH_USER_INFO));
				}
				break;
			}
		}
	}
	
	/**
	 * Receives message 1 from the query step on the main looper and passes non-null user info to
	 * saveAndBindAccount.
	 */
	private static class SaveUserHandler extends Handler {
		
		private WeakReference<ExternalUserListFragment> fragmentRef;
		
		public SaveUserHandler(ExternalUserListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final ExternalUserListFragment fragment = fragmentRef.get();
			if (fragment == null || !fragment.isAlive()) {
				return;
			}
			
			switch (msg.what) {
			case 1:
				final CloudFileInfo userInfo = (CloudFileInfo) msg.obj;
				if (userInfo == null) {
					return;
				}
				
                fragment.saveAndBindAccount(userInfo);
				
				break;
			}
		}
	}
	
	/**
	 * Drops any queued token fetch before sending a new one, so only the latest code is used.
	 */
	private void requestSaveAccount() {
		actionHandler.removeMessages(0x01);
        actionHandler.sendEmptyMessage(0x01);
	}
	
	/**
	 * Coalesces the user info query the same way, leaving at most one pending.
	 */
	private void requestQueryAccount() {
		actionHandler.removeMessages(0x03);
        actionHandler.sendEmptyMessage(0x03);
	}
	
	/**
	 * Fills the queried user info with the token fields from currentAccount, so currentAccount
	 * must be non-null by this point.
	 */
	private void saveAndBindAccount(final CloudFileInfo info) {
        if (info != null) {
			// The hash slot takes LocalMusicDeleter's path, the same value the tap handler passes
			// back to setPath when switching to this account.
			info.setFileHash(LocalMusicDeleter.getPath());
			info.setFileSize(currentAccount.getTrackId());
			info.setAlbum(currentAccount.getPath());
			info.setArtist(currentAccount.getName());
			info.setChannels(1);
			
            // The prefs and database writes run on TaskExecutor; only the list refresh and finish
            // go back to the UI thread.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The previously active uk is marked inactive before saveAccountSettings
                    // replaces it with this account's uk.
                    NetDiskUserDao.updateStatus(CommonSettingPrefs.getInstance().getBaiduDiskUk(), 0);
                    saveAccountSettings(info);
                    NetDiskUserDao.saveUser(info);

                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                            finishAndNotify();
                        }
                    });
                }
            });
		}
	}
	
	private void setCurrentAccount(CloudSyncInfo token) {
		this.currentAccount = token;
	}
	
	/**
	 * The event bus calls this on the main thread; a null or empty value is ignored, so the chain
	 * never starts without a code.
	 */
	public void onEventMainThread(StringHolder holder) {
		if (holder == null || StringUtils.isEmpty(holder.getValue())) {
			return;
		}
		 
		LocalMusicDeleter.setPath(holder.getValue()); 
		requestSaveAccount();
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}
}

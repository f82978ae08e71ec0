/*
 * Runs an identity-verification screen on which the user needs a non-default avatar, a bound
 * 11-digit phone and an ID-card state that is under review or approved before the final submit is
 * accepted. Network and disk work runs on WorkHandler, which uses the looper from getWorkLooper().
 * Each result goes back to UiHandler on the main thread, and the activity fields are only written
 * or read there, apart from userInfo and authRepository, which the worker sets. Start-up goes
 * loadData, then LOAD_USER_INFO, then LOAD_AUTH_PARAMS and UI_UPDATE_USER_INFO, then
 * UI_LOAD_AUTH_PARAMS. EventBus events and a local refresh broadcast re-trigger parts of that
 * path. Both handlers hold the activity weakly, and onDestroy empties their queues.
 */
package com.zaltatro.android.ugc.auth.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.ugc.auth.event.AuthRefreshEvent;
import com.zaltatro.android.ugc.auth.event.AuthStateEvent;
import com.zaltatro.android.ugc.auth.event.AuthSubmitEvent;
import com.zaltatro.android.ugc.auth.info.UserAuthHelper;
import com.zaltatro.android.ugc.auth.protocol.ApplyProtocol;
import com.zaltatro.android.ugc.auth.protocol.AuthStateProtocol;
import com.zaltatro.android.ugc.auth.protocol.CardPicStateProtocol;
import com.zaltatro.android.ugc.auth.entity.AuthStatusInfo;
import com.zaltatro.android.ugc.auth.entity.AuthResult;
import com.zaltatro.android.ugc.auth.entity.CardAuthParams;
import com.zaltatro.android.ugc.auth.ui.base.TakePicBaseActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.login.CheckPwdSetProtocol;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.entity.AvatarUploadResult;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.userinfo.SetPasswordActivity;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.BorderedCropTransformation;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 上传头像、绑定手机、身份证认证页。
 * 
 */
public class AuthMainActivity extends TakePicBaseActivity implements View.OnClickListener 
{	
	/**
	 * Intent extra carrying the auth state the caller already knows; server results are compared
	 * against it before an AuthStateEvent is posted.
	 */
	public static final String AUTH_STATE_KEY = "auth_state";
	
	/**
	 * 上传图像、绑定手机、API请求处理线程。
	 */
	private static class WorkHandler extends Handler 
	{
		/**
		 * Binds to the given background looper, so every message below runs off the main thread;
		 * the activity is held weakly so a queued message cannot keep a finished activity alive.
		 */
		public WorkHandler(Looper looper, DelegateActivity activity) 
		{
			super(looper);
			activityRef = new WeakReference<DelegateActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Once the activity has been collected, pending work is dropped silently instead of
			// touching dead views.
			AuthMainActivity activity = (AuthMainActivity) activityRef.get();
			if (activity == null) {
				return;
			}
			
			switch (msg.what) {
				case LOAD_USER_INFO:
					 activity.loadUserInfo();
					 
					 // LOAD_AUTH_PARAMS is queued on this same handler, so it runs after this
					 // message finishes and userInfo is already set. That matters because
					 // handleCardAuthResult() reports a failure while userInfo is null.
					 activity.workHandler.sendEmptyMessage(LOAD_AUTH_PARAMS);
					 activity.uiHandler.obtainMessage(UI_UPDATE_USER_INFO).sendToTarget();
					 break;
					 
				case SUBMIT_PORTRAIT:
					 // Saves the picked bitmap as JPEG to CameraUtils.avatarPath and recycles it,
					 // so the bitmap handed over by onBitmapSelected must not be reused after
					 // sending.
					 Bitmap bitmap = (Bitmap) msg.obj;
					 FileUtils.prepareFile(CameraUtils.avatarPath);
					 ImageUtil.saveBitmap(bitmap, CameraUtils.avatarPath, Bitmap.CompressFormat.JPEG);
					 BitmapUtils3.recycle(bitmap);
					 
					 // The result of authRepository.getAccountInfo() is forwarded unchanged;
					 // authRepository exists only if LOAD_USER_INFO ran earlier, since
					 // loadUserInfo creates it.
					 AvatarUploadResult uploadResult = activity.authRepository.getAccountInfo();
					 activity.uiHandler.obtainMessage(UI_SUBMIT_PORTRAIT, uploadResult).sendToTarget();
					 break;
					 
				case SUBMIT_AUTH:
					 AuthResult authSubmitResult = activity.requestCardAuthSubmit();
					 activity.uiHandler.obtainMessage(UI_SUBMIT_AUTH, authSubmitResult).sendToTarget();
					 break;
					 
				case LOAD_AUTH_PARAMS:
					 activity.fetchCardAuthParams();
					 break;
					 
				case LOAD_PWD_SET_STATUS:
					 activity.requestPwdStatus();
					 break;
			}
		}
		
		private WeakReference<DelegateActivity> activityRef = null;
	}
	
	
	/**
	 * UI处理线程。
	 */
	private static class UiHandler extends Handler 
	{
		/**
		 * No looper is passed, so the handler binds to the thread that builds it; initHandlers
		 * runs in onCreate, which puts UI messages on the main thread.
		 */
		public UiHandler(DelegateActivity activity) {
			activityRef = new WeakReference<DelegateActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			AuthMainActivity activity = (AuthMainActivity) activityRef.get();
			if (activity == null ) {
				return;
			}
			
			switch (msg.what) 
			{
				case UI_UPDATE_USER_INFO:	
					 activity.updateUserInfoViews();
					 break;
					 
				case UI_SUBMIT_PORTRAIT:
					 activity.handleUploadResult((AvatarUploadResult) msg.obj);
			 		 break;

				case UI_SUBMIT_AUTH:
					 activity.handleSubmitResult((AuthResult) msg.obj);
					 break;
					 
				// arg1 carries the server auth state, or -1 when the state request returned null.
				case UI_LOAD_AUTH_PARAMS:
					 CardAuthParams authParams = (CardAuthParams) msg.obj;
					 
					 activity.handleCardAuthResult(authParams, msg.arg1);
					 break;
					 
				case UI_LOAD_PWD_SET_STATUS:
					 activity.handlePhoneBindResult((OperationResult) msg.obj);
					 break;
			}
		}
		
		private WeakReference<DelegateActivity> activityRef = null;
	}	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_ugc_auth_main_layout);
		
		// Must come before loadData, since handleCardAuthResult compares the server state against
		// this value.
		readIntentExtras();
		
		registerRefreshReceiver();
		// Handlers are created before registerEventBus and loadData because event callbacks and
		// loading both post to them.
		initHandlers();		
		registerEventBus();
          
		initTitle();
		initViews();
		
		loadData();
	}
	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Each registration made in onCreate is undone here; releaseHandlers clears both queues so
		// no late result reaches finished views.
		unregisterRefreshReceiver();
		releaseHandlers();
		unregisterEventBus();
	}
	
	
	private void readIntentExtras() {
		// Defaults to 0 when the caller passes no state.
		authState = getIntent().getIntExtra(AUTH_STATE_KEY, 0);
	}

	
	private void loadData() 
	{
		// When offline, isNetworkUnavailable has already switched to the failure view, so nothing
		// is queued.
		if (isNetworkUnavailable()) {
			return;
		}
		
		showState(STATE_LOADING);
		workHandler.obtainMessage(LOAD_USER_INFO).sendToTarget();
	}
	
	
	/**
	 * Runs on the worker thread and makes two blocking requests, params then state. Any older
	 * undelivered UI_LOAD_AUTH_PARAMS is removed so that only the latest pair is shown.
	 */
	private void fetchCardAuthParams() 
	{
		CardAuthParams authParams = new CardPicStateProtocol().executeForParams();
		Integer authState = requestAuthState();
		
		uiHandler.removeMessages(UI_LOAD_AUTH_PARAMS);
		uiHandler.obtainMessage(UI_LOAD_AUTH_PARAMS, 
							    authState == null ? -1 : authState,
							    0, authParams).sendToTarget();
	}


	private boolean isNetworkUnavailable() 
	{
		// Counts as available only if the device is online and the service flag is set; either
		// missing shows the refresh view, and a missing service flag also shows the
		// service-unavailable notice.
		boolean isNetAvailable = DisplayUtils.isNetworkAvailable(KGApplication.getContext())
								&& UserVipHelper.isServiceFlag();
		if (isNetAvailable) {
			return false;
		}
		
		showState(STATE_DATA_LOAD_FAILED);
		if(!UserVipHelper.isServiceFlag()) {
			DisplayUtils.showServiceUnavailable(getActivity());
		}
		
		return true;
	}
	
	
	private void initViews() 
	{
		loadingBar = findView(R.id.loading_bar);
		refreshBar = findView(R.id.refresh_bar);
		contentLayout = findView(R.id.content_layout);
		
		headerUploadBtn = (Button) findView(R.id.header_upload_btn);   
		phoneBindingBtn = (Button) findView(R.id.phone_binding_btn);
		idCardAuthBtn = (Button) findView(R.id.id_card_auth_btn);
        authTipsText = (TextView) findView(R.id.auth_tips_text);
		headerIcon = (ImageView) findView(R.id.kugou_header_icon);
		phoneNumText = (TextView) findView(R.id.phone_num_text);  
		authCommitBtn = (Button) findView(R.id.auth_commit_btn);
		commitLayout = (LinearLayout) findView(R.id.auth_commit_layout);
		
		setClickListeners(this, headerUploadBtn, phoneBindingBtn, 
			  			  idCardAuthBtn, authCommitBtn);
		// The refresh button shown by STATE_DATA_LOAD_FAILED reruns the full loadData path, user
		// info included.
		setClickListeners(this, findView(R.id.btn_refresh));
	}
	
	
	private void initTitle() 
	{
		enableTitleDelegate(null);
		initDelegates();
		
		getTitleDelegate().setBackEnabled(false);
		getTitleDelegate().setTitle("认证");
	}

	
	/**
	 * Registered locally, so only broadcasts sent inside this process with this action reach
	 * RefreshReceiver.
	 */
	private void registerRefreshReceiver()
	{
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.android.action.refresh_request");
		BroadcastUtils.registerLocal(refreshReceiver, intentFilter);
	}
	

	private void unregisterRefreshReceiver() {
		BroadcastUtils.unregisterReceiver(refreshReceiver);
	}
	
	
	private void registerEventBus() {
		EventBusKeys.register(getClassLoader(), AuthMainActivity.class.getName(), this);
	}
	
	
	private void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}
	
	
	/**
	 * The null checks keep a repeated call from replacing handlers that already have queued
	 * messages.
	 */
	private void initHandlers() 
	{
		if (workHandler == null) {
			workHandler = new WorkHandler(getWorkLooper(), this);
		}
		if (uiHandler == null) {
			uiHandler = new UiHandler(this);
		}
	}

	
	private void releaseHandlers() 
	{
		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
			// Quits the work looper after its queue is cleared, so that thread stops taking
			// messages.
			if(workHandler.getLooper() != null) {
				workHandler.getLooper().quit();
			}
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
	}
	
	
	/**
	 * 刷新页面数据。
	 */
	private void refreshCardAuth()
	{
		if (isNetworkUnavailable()) {
			return;
		}
		
		showState(STATE_LOADING);
		workHandler.sendEmptyMessage(LOAD_AUTH_PARAMS);
	}
	
	
	/**
	 * 收到刷新事件时，重新拉取API数据。
	 */
	public void onEventMainThread(AuthRefreshEvent event) {
		if (event != null && event.shouldRefresh()) {
			refreshCardAuth();
		}
	}
	
	
	/**
	 * Only records the bind, so the next phone-button tap skips the password-status check; the
	 * phone views are updated by RefreshReceiver.
	 */
	public void onEventMainThread(BindEvent bindEvent)
	{
		if (bindEvent != null && bindEvent.isBound()) {
			phoneBindChecked = true;
		}
	}
	
	
	/**
	 * Fails the screen if either the user info or the card params are missing. Otherwise it shows
	 * content and syncs the local auth state with the server. Example: the intent state is 0 and
	 * the server returns 2, so an AuthStateEvent(2) is posted, authState becomes 2 and the submit
	 * row is hidden. A -1 from the server keeps the intent value.
	 */
	private void handleCardAuthResult(CardAuthParams authParams, int authStateInt) 
	{
		cardAuthParams = authParams;
		if (userInfo == null || cardAuthParams == null) {
			showState(STATE_DATA_LOAD_FAILED);
			return;
		}
			
		showState(STATE_CARD_AUTH_LOADED);
		
		authStatusInfo = new AuthStatusInfo(cardAuthParams);
		updateAuthButtons();
	
		if (authStateInt != -1
				&& authStateInt != authState) {
			EventBus.getDefault().post(new AuthStateEvent(authStateInt));
			authState = authStateInt;
		}
		// States 1 and 2 hide the submit row; any other value shows it.
		if (authState == 2
				|| authState == 1) {
			commitLayout.setVisibility(View.GONE);
		} else {
			commitLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * The branches are checked in order and the first true one wins. idCardSubmittable is true
	 * only for under review and approved, where the card button is disabled; both failed states
	 * and the unknown case leave it enabled and not submittable.
	 */
	private void updateAuthButtons() 
	{
		if (authStatusInfo.isAuditFailed()) {
			idCardAuthBtn.setEnabled(true);
			idCardAuthBtn.setText("认证");
			authTipsText.setText("审核未通过");
			idCardSubmittable = false;
            
		} else if (authStatusInfo.isReauditFailed()) {
			idCardAuthBtn.setEnabled(true);
			idCardAuthBtn.setText("认证");
			authTipsText.setText("再审未通过");
			idCardSubmittable = false;
            
		} else if (authStatusInfo.isUnderReview()) {
			idCardAuthBtn.setEnabled(false);
			idCardAuthBtn.setText("完成");
			authTipsText.setText("审核中，请稍等");
			idCardSubmittable = true;
            
		} else if (authStatusInfo.isApproved()) {
			idCardAuthBtn.setEnabled(false);
			idCardAuthBtn.setText("完成");
			authTipsText.setText("已通过");
			idCardSubmittable = true;
			
		} else {
			idCardAuthBtn.setEnabled(true);
			idCardAuthBtn.setText("认证");
			idCardSubmittable = false;
		}
	}
	
	
	/**
	 * 显示认证提交结果。
	 */
	private void handleSubmitResult(AuthResult submitResult)
	{
		dismissProgressDialog();
		
		// A success posts AuthSubmitEvent(true) and closes the screen; error code 30742 gets its
		// own message, and any other failure or a null result gets the generic retry toast.
		if (submitResult != null && submitResult.isSuccess()) {
			
			EventBus.getDefault().post(new AuthSubmitEvent(true));
			showSuccessedToast("你的申请认证已提交，请等待审核。");
			finish();
			
		} else if (submitResult != null
				&& submitResult.getErrorCode() == 30742) {
			showFailToast("提交失败，昵称含有非法字符，\n请修改后重新申请。");
			
		} else {
			showFailToast("提交失败，请重新申请。");
		}
	}
	
	
	private void handleUploadResult(AvatarUploadResult uploadResult) 
	{
		dismissProgressDialog();
		
		// On success the new URL is read from CommonSettingPrefs rather than from the upload
		// result, and a UserAccountInfo(1) event is posted for other listeners.
		if (uploadResult.success) {
			userInfo.setAvatarUrl(CommonSettingPrefs.getInstance().getUserImageUrl());
			updateAvatar(userInfo.getAvatarUrl());
			
			showSuccessedToast(getString(R.string.upload_image_success));
			EventBus.getDefault().post(new UserAccountInfo(1));
			
		} else if (!TextUtils.isEmpty(uploadResult.message)) {
			showFailToast(uploadResult.message);
		} else {
			showFailToast(getString(R.string.upload_image_fail));
		}
	}
	
	
	/**
	 * Skips when loadUserInfo returned nothing, so the views keep their layout defaults.
	 */
	private void updateUserInfoViews()
	{
		if (userInfo == null) {
			return;
		}
			
		updateAvatar(userInfo.getAvatarUrl());
		updatePhoneViews(userInfo.getPhone());
	}
	
	
	/**
	 * An empty URL or one from UserAuthHelper.defaultAvatarUrls counts as no custom avatar, which
	 * keeps upload enabled and hasAvatar false; any other URL marks the step done. Glide still
	 * loads the URL and shows the default icon on error.
	 */
	private void updateAvatar(String avatarUrl)
	{
		boolean localFile = false;
		if (TextUtils.isEmpty(avatarUrl)) {
			localFile = true;
		} 
		else {
			for (String defaultUrl : UserAuthHelper.defaultAvatarUrls) {
				if (defaultUrl.equals(avatarUrl)) {
					localFile = true;
					break;
				}
			}
		}
		
		headerUploadBtn.setEnabled(localFile);
		headerUploadBtn.setText(localFile ? "上传" : "完成");
		
		hasAvatar = !localFile;
		
		Glide.with(this).load(avatarUrl)
				.error(R.drawable.icon_user_image_default)
				.transform(new BorderedCropTransformation(context))
				.into(headerIcon);
	}
	
	
	/**
	 * Only an 11-character value counts as bound: "13800000000" disables the button and shows the
	 * value after encryptValue, while "12345" or an empty value leaves binding open with blank
	 * text.
	 */
	private void updatePhoneViews(String phone)
	{
		boolean hasPhone = false;
		if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
			hasPhone = true;
		}
		
		phoneBindingBtn.setEnabled(!hasPhone);
		phoneBindingBtn.setText(!hasPhone ? "绑定" : "完成");
		
		phoneBound = hasPhone;
		phoneNumText.setText(!hasPhone ? "" : authRepository.encryptValue(phone));
	}
	
	
	/**
	 * Blocking network call; only called from the worker thread.
	 */
	private AuthResult requestCardAuthSubmit()
	{
		return new ApplyProtocol().executeForResult();
	}
	
	
	private Integer requestAuthState()
	{
		return new AuthStateProtocol().executeForStatus();
	}
	
	
	/**
	 * Lazily creates the shared UserAuthHelper, which SUBMIT_PORTRAIT and updatePhoneViews use
	 * later.
	 */
	private void loadUserInfo()
	{
		if (authRepository == null) {
			authRepository = new UserAuthHelper();
		}
		
		userInfo = authRepository.getPrivateInfo();
	}
	
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) {
		
			case R.id.btn_refresh:
				 loadData();
				 break;
				 
			case R.id.header_upload_btn:
				 uploadAvatar();
				 break;
			
			case R.id.phone_binding_btn:
				 showBindPhone();
				 break;
				 
			case R.id.id_card_auth_btn:
				 openIdCardPage();
				 break;
				 
			case R.id.auth_commit_btn:
				 submitAuth();
				 break;
		}
	}
	
	
	private void uploadAvatar()
	{
		// Only opens the picker; the upload starts later in onBitmapSelected.
		showPhotoPicker();
		BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.AVATAR_UPLOAD));
	}
	
	
	private void openIdCardPage()
	{
		Intent intent =  new Intent(this, AuthCardNumActivity.class);
		// Hands the last loaded card params to the ID-card page under "argument_key".
		intent.putExtra("argument_key", cardAuthParams);
		startActivity(intent);
		
		BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.ID_CARD_AUTH));
	}
	
	
	private void submitAuth()
	{
		// All three gates must be set by the earlier update methods; hasAvatar and phoneBound come
		// from the views and idCardSubmittable from updateAuthButtons.
		if (!hasAvatar || !phoneBound || !idCardSubmittable) {
			showFailToast("你的认证条件还没完成");
		} else {
			showProgressDialog();
			// Removing a pending SUBMIT_AUTH first means repeated taps queue at most one submit.
			workHandler.removeMessages(SUBMIT_AUTH);
			workHandler.obtainMessage(SUBMIT_AUTH).sendToTarget();
			
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.AUTH_SUBMIT));
		}
	}
	
	
	/**
	 * Does nothing when a phone is already on record; tracking is recorded only when the bind flow
	 * is entered.
	 */
	public void showBindPhone()
	{
		if (TextUtils.isEmpty(userInfo.getPhone())) {
			
			// Accounts whose login name starts with "kgopen" first query the password-set status,
			// unless a bind or a previous status check already set phoneBindChecked. Other
			// accounts go straight to the bind page.
			if (isThirdPartyAccount() && !phoneBindChecked) {
				if (NetworkUtils.ensureNetworkAvailable(this)) {
					showProgressDialog();
					
					workHandler.removeMessages(LOAD_PWD_SET_STATUS);
					workHandler.obtainMessage(LOAD_PWD_SET_STATUS).sendToTarget();
				}
			} else {
				Intent intent = new Intent(context, SetOrBindPhoneActivity.class);
				intent.putExtra("is_jump_once", true);
				context.startActivity(intent);
			}
			
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.PHONE_BIND));
		}
	}
	
	
	private void requestPwdStatus()
	{
		// Blocking request on the worker thread; the result, null included, goes to
		// handlePhoneBindResult.
		OperationResult result = new CheckPwdSetProtocol().requestPwdSetStatus();
		
		Message msg = Message.obtain();
		msg.what = UI_LOAD_PWD_SET_STATUS;
		msg.obj = result;
		uiHandler.sendMessage(msg);
	}
	
	
	private void handlePhoneBindResult(OperationResult result)
	{
		dismissProgressDialog();
		
		// A result of status 1 with retryCount 1 sends the user to set a password, flagged to
		// continue to mobile binding. Any other status-1 result marks the check done and opens the
		// bind page. A null result or any other status shows a network toast.
		if (result != null && result.status == 1) {
			
			if (result.retryCount == 1) {
				Intent intent = new Intent(context, SetPasswordActivity.class);
				intent.putExtra("is_jump_to_bind_mobile", true);
				intent.putExtra("is_from", "is_from_ugc_verify");
				context.startActivity(intent);
			} 
			else {
				phoneBindChecked = true;
				
				Intent intent = new Intent(context, SetOrBindPhoneActivity.class);
				intent.putExtra("is_jump_once", true);
				context.startActivity(intent);
			}
		} else {
			showToast("网络异常，请重试");
		}
	}
	
	
	/**
	 * Null-safe: an account without user info or a login name does not count.
	 */
	private boolean isThirdPartyAccount()
	{
		return userInfo != null 
				&& userInfo.getLoginName() != null
				&& userInfo.getLoginName().startsWith("kgopen"); 
	}
	
	
	/**
	 * Each state shows exactly one of the three views; a value outside the three constants hides
	 * all of them.
	 */
	private void showState(int state) 
	{	
		contentLayout.setVisibility(state == STATE_CARD_AUTH_LOADED ? View.VISIBLE : View.GONE);
		loadingBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		refreshBar.setVisibility(state == STATE_DATA_LOAD_FAILED ? View.VISIBLE : View.GONE);
	}

	
	/**
	 * The bitmap is handed to the worker for saving and upload; a pending SUBMIT_PORTRAIT is
	 * removed first, so only the newest pick is processed.
	 */
	@Override
	protected void onBitmapSelected(Bitmap bitmap)
	{
		super.onBitmapSelected(bitmap);
		
		showProgressDialog();
		
		workHandler.removeMessages(SUBMIT_PORTRAIT);
		workHandler.obtainMessage(SUBMIT_PORTRAIT, bitmap).sendToTarget();
	}
	
	
	/**
	 * Inner class so it can reach userInfo and the phone views; it runs on the main thread, as
	 * broadcast receivers do.
	 */
	class RefreshReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			
			if (action.equals("com.zaltatro.android.action.refresh_request")) 
			{
				// Ignored until user info has loaded, since there is nothing to update.
				if (userInfo == null) {
					return;
				}
				
				// Takes the phone from UserVipHelper instead of refetching private info, then
				// re-runs the 11-digit check.
				userInfo.setMobile(UserVipHelper.getUserPhone());
				updatePhoneViews( userInfo.getPhone());
			}
		}
	}

	
	private WorkHandler workHandler;
	private UiHandler uiHandler;
		
	private UserAuthHelper authRepository;
	private RefreshReceiver refreshReceiver;
	
	/**
	 * Written by the worker in loadUserInfo and read on the main thread once the UI messages that
	 * follow arrive.
	 */
	private UserPrivateInfoResultInfo userInfo;
	private CardAuthParams cardAuthParams;
	private AuthStatusInfo authStatusInfo;
	private boolean hasAvatar;
	private boolean phoneBound;
	private boolean idCardSubmittable;	
	private int authState;
	/**
	 * Once true, the phone button goes straight to the bind page without the password-status
	 * request.
	 */
	private boolean phoneBindChecked = false;
	
	private View loadingBar;
	private View refreshBar;
	private View contentLayout;
		
	private Button headerUploadBtn;
	private Button idCardAuthBtn;
	private Button phoneBindingBtn;
	private Button authCommitBtn;
	private LinearLayout commitLayout;
	
	private ImageView headerIcon;
	private TextView phoneNumText;
	private TextView authTipsText;
	
	/**
	 * Work codes and UI codes share numbers, which is harmless because each set is only dispatched
	 * by its own handler.
	 */
	private static final int SUBMIT_PORTRAIT = 2;
	private static final int SUBMIT_AUTH = 3;
	private static final int LOAD_AUTH_PARAMS = 4;
	private static final int LOAD_USER_INFO= 1;
	private static final int LOAD_PWD_SET_STATUS = 5;
	
	/**
	 * Values passed to showState; each selects one of loadingBar, contentLayout or refreshBar.
	 */
	private static final int STATE_LOADING = 1;
	private static final int STATE_CARD_AUTH_LOADED = 0;
	private static final int STATE_DATA_LOAD_FAILED = 2;
	
	private static final int UI_UPDATE_USER_INFO = 1;
	private static final int UI_SUBMIT_AUTH = 3;
	private static final int UI_SUBMIT_PORTRAIT = 2;
	private static final int UI_LOAD_AUTH_PARAMS = 4;
	private static final int UI_LOAD_PWD_SET_STATUS = 5;
}

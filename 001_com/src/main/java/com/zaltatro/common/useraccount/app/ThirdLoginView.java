/*
 * Builds the row of third-party login entries inside an account fragment and carries each login
 * from the tap to a filled-in profile. A tap in onClick passes the agreement check, then a starter
 * obtains an openid and access token. The starters are QQ authorization, Weibo authorization,
 * WeChat authorization, or the quick-login presenter. loginWithPlatform hands these to a new
 * LoginManager, and loginCallback reports the outcome to the fragment's Handler as message codes.
 * partnerId is the state shared by all of these: it routes activity results, selects the profile
 * fetch in MainHandler and labels the error dialogs. For a newly registered Weibo login,
 * MainHandler then fetches the nickname, avatar and gender, stores them in preferences and sends
 * them to the server.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.event.statistics.PlayStatisticsListener;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.sdk.qq.QqUiError;
import com.zaltatro.common.sdk.qq.auth.QqApiListener;
import com.zaltatro.common.sdk.qq.auth.QqAuthClient;
import com.zaltatro.common.sdk.weibo.auth.WeiboAuthBaseListener;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.share.model.ActivityShareModel;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.statistics.easytrace.task.TypeTask;
import com.zaltatro.common.statistics.task.LoginRequest;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.useraccount.AccessToken;
import com.zaltatro.common.useraccount.ThirdPartyTokenStore;
import com.zaltatro.common.useraccount.app.quicklogin2.QuickLoginManager;
import com.zaltatro.common.useraccount.app.quicklogin2.QuickLoginUtil;
import com.zaltatro.common.useraccount.entity.ActivityResultListener;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.event.LoginPageEvent;
import com.zaltatro.common.useraccount.login.BindMobileProtocol;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.useraccount.login.UpdateUserInfoProtocol;
import com.zaltatro.common.useraccount.login.WeiboUserFetcher;
import com.zaltatro.common.useraccount.utils.ThirdPartyLoginConfig;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecretKeyManager;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGBETransImageButton;
import com.zaltatro.common.wxapi.WeixinLoginHelper;
import com.zaltatro.framework.common.utils.stacktrace.MainThreadHandler;
import com.zaltatro.viper.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.common.UiError;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Also serves as the QuickLoginManager view. The constructor registers it with the presenter, and
 * the LoginView methods below reach the fragment and activity through weak references, doing
 * nothing once those are cleared.
 */
public class ThirdLoginView extends LinearLayout implements
		View.OnClickListener, QuickLoginManager.QuickLoginView {
	/**
	 * Set to the last login failure's error code as a string (empty when the failure carried no
	 * UserData) in onLoginFailure.
	 */
	private String userIdText = "";
	/**
	 * Only the value 2 has an effect here: it turns text white in setCurrentPage and makes the
	 * no-network message an icon toast instead of a fragment toast.
	 */
	private int currentPage = 0;
	private String imageUrl;
	private String nickname;
	private String userSignature;
	/**
	 * Holds 0 or 1. WeChat, Weibo and QQ profiles are mapped onto it, and UserInfoUpdateTask sends
	 * it to the server as a string such as "1".
	 */
	private int gender=1;
	/**
	 * Set to true only in onLoginSuccess and never reset in this class, so once set it stays in
	 * force for later profile fetches of this view.
	 */
	private boolean forceUpdate=false;//强制更新登录用户的图像和昵称
	boolean inFlexoWeb=false;  //是否是内嵌页
	boolean fromVipFragment = false;
	/**
	 * Hold the last values passed to loginWithPlatform. The Weibo branch of UPDATE_USER_INFO reads
	 * them; source is forwarded to LoginManager only when non-empty.
	 */
	private String accessToken;
	private String openId,source;
	/**
	 * Written by the GET_WX_ACCESSTOKEN worker task and read by the WeChat branch of
	 * UPDATE_USER_INFO, which requires the exchange to have finished first.
	 */
	private String wxAccessToken;
	private String wxOpenId;
	/**
	 * Created lazily in startQqLogin and then reused; it stays null when construction throws
	 * ExceptionInInitializerError, and every use checks for that.
	 */
	QqAuthClient qqAuth;
	/**
	 * Names the platform of the current attempt: 1 for QQ, 3 for Weibo, 36 for WeChat, 100 for the
	 * storage-permission quick login, and 0 before any attempt.
	 */
	int partnerId = 0;
	/**
	 * Built again on each Weibo attempt; while partnerId is 3 it receives every activity result
	 * forwarded to activityResultListener.
	 */
	ActivityShareModel shareModel = null;
	/**
	 * Strong references to the owning fragment and its activity; the LoginView methods use the
	 * weak copies below instead.
	 */
	CommonBaseAccountFragment fragment;
	Activity activity;
	private WeakReference<CommonBaseAccountFragment> fragmentRef;
	private WeakReference<FragmentActivity> activityRef;

	private View kugouLoginContainer;
	private View phoneLoginContainer;
	private TextView kugouLoginText;
	private TextView titleText;
	private KGBETransImageButton kugouLoginButton;

	private View sinaLoginContainer;
	private View qqLoginContainer;
	private View wxLoginContainer;
	private KGBETransImageButton weiboLoginButton;
	private KGBETransImageButton qqLoginButton;
	private KGBETransImageButton wxLoginButton;
	private TextView weiboLoginText;
	private TextView qqLoginText;
	private TextView wxLoginText;
	/**
	 * Handler supplied by the fragment. This class sends it what=3 on onFailure, what=4 carrying
	 * the UserData on onLoginFailure, and what=6 with the bind result.
	 */
	private Handler handler;
	/**
	 * Login info read from the presenter in the constructor; when it is empty and QuickLoginUtil
	 * reports a version below 3, the kugouLoginContainer entry is hidden.
	 */
	public String kugouToken = "";
	/**
	 * Rebuilt by each loginWithPlatform call; the confirm dialog shown for error 34373 runs it,
	 * and its negative button sets it to null.
	 */
	private Runnable retryTask = null;//确认更换账号后重新登录
	private MainHandler eventHandler;
	/**
	 * Stays true from the start of a WeChat attempt until the SDK reports ERR_OK, so
	 * hideLoadingForWx only dismisses the loading before the code exchange begins.
	 */
	private boolean wxLoginActive = true;
	/**
	 * Set by setFlexoWebContext, or created lazily as a PlayStatisticsListener by
	 * getmIKGFlexoWebEvent when none was set.
	 */
	private TaskCallback flexoWebEvent;

	private QuickLoginManager loginPresenter;
	private ActivityResultListener activityResultListener;

	private View sinaIndicator, qqIndicator, wechatIndicator, kugouIndicator;
	private View passwordLoginContainer;
	private View passwordIndicator;
	private TextView passwordLoginText;
	private KGBETransImageButton passwordLoginButton;
	/**
	 * Set at the tap in the login* entry methods; both this and elapsedStartTime use
	 * SystemClock.elapsedRealtime and are passed together to loginByThird.
	 */
	private long startTime;
	private long elapsedStartTime;//开始登录时间,使用elapsedRealtime

	/**
	 * The fragment must already be attached: its activity is used as the context, and
	 * activity.getMainLooper() is needed for eventHandler.
	 */
	public ThirdLoginView(CommonBaseAccountFragment fragment, Handler handler,String title, boolean isUpdateIndicator) {
		super(fragment.getActivity());
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		fragmentRef = new WeakReference<CommonBaseAccountFragment>(fragment);
		activityRef = new WeakReference<FragmentActivity>(fragmentRef.get().getActivity());
		this.handler = handler;

		// Inflating with this view as the root attaches the layout's children to it, which is what
		// lets the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(ResourceIds.Layout.comm_login_third_layout, this);
		kugouLoginContainer = findViewById(ResourceIds.Id.kugou_login_container);
		phoneLoginContainer = findViewById(ResourceIds.Id.phone_login_container);
		kugouLoginText = (TextView) findViewById(ResourceIds.Id.comm_login_third_kugou);
		kugouLoginButton = (KGBETransImageButton) findViewById(ResourceIds.Id.comm_login_third_kugou_btn);
		kugouIndicator = findViewById(ResourceIds.Id.iv_indicator_kugou);
		sinaLoginContainer = findViewById(ResourceIds.Id.sina_login_container);
		qqLoginContainer = findViewById(ResourceIds.Id.qq_login_container);
		wxLoginContainer = findViewById(ResourceIds.Id.wx_login_container);
		weiboLoginText = (TextView) findViewById(ResourceIds.Id.comm_login_third_weibo);
		qqLoginText = (TextView) findViewById(ResourceIds.Id.comm_login_third_qq);
		wxLoginText = (TextView) findViewById(ResourceIds.Id.comm_login_third_weixin);
		weiboLoginButton = (KGBETransImageButton) findViewById(ResourceIds.Id.comm_login_third_weibo_src);
		qqLoginButton = (KGBETransImageButton) findViewById(ResourceIds.Id.comm_login_third_qq_src);
		wxLoginButton = (KGBETransImageButton) findViewById(ResourceIds.Id.comm_login_third_weixin_src);
		titleText = (TextView) findViewById(ResourceIds.Id.third_login_title);
		sinaIndicator = findViewById(ResourceIds.Id.iv_third_indicator_sina);
		qqIndicator = findViewById(ResourceIds.Id.iv_indicator_qq);
		wechatIndicator = findViewById(ResourceIds.Id.iv_indicator_wechat);
		passwordLoginContainer=findViewById(ResourceIds.Id.password_login_container);
		passwordLoginText=(TextView)findViewById(ResourceIds.Id.comm_login_third_password);
		passwordLoginButton=(KGBETransImageButton)findViewById(ResourceIds.Id.comm_login_third_password_src);
		passwordIndicator=findViewById(ResourceIds.Id.iv_third_indicator_password);
		if (isUpdateIndicator){
			updateThirdPlatformIndicator();
		}
		kugouLoginContainer.setOnClickListener(this);
		phoneLoginContainer.setOnClickListener(this);
		sinaLoginContainer.setOnClickListener(this);
		qqLoginContainer.setOnClickListener(this);
		// The WeChat and QQ entries follow config switches, while the Weibo entry is hidden
		// unconditionally. The Weibo entry still gets its click listener, and
		// loginByPlatform("sina") can still start Weibo login.
		if (!ThirdPartyLoginConfig.isWechatEnabled()) {//微信开关
			this.wxLoginContainer.setVisibility(View.GONE);
		}
		if (!ThirdPartyLoginConfig.isQqEnabled()){//QQ开关
			this.qqLoginContainer.setVisibility(View.GONE);
		}
		sinaLoginContainer.setVisibility(View.GONE);
		wxLoginContainer.setOnClickListener(this);
		passwordLoginContainer.setOnClickListener(this);
		titleText.setText(title);

		// Bound to the main looper, so messages sent from worker threads in UPDATE_USER_INFO are
		// handled on the main thread.
		eventHandler = new MainHandler(activity.getMainLooper());

		loginPresenter = QuickLoginManager.getInstance();
		loginPresenter.setView(this);
		kugouToken = loginPresenter.getLoginInfo();

		// For example, an empty token with version 2 calls setVisible(false), which hides the
		// kugouLoginContainer entry.
		if(TextUtils.isEmpty(kugouToken) && QuickLoginUtil.getVersion() < 3){
			this.setVisible(false);
		}

		// Handed out through getOnActivityResult; partnerId decides which platform consumes a
		// result. With 1 the QQ client parses request 11101. With 3 the Weibo model gets every
		// result. With 36 and request 20171 with RESULT_OK, the token and id extras start a login
		// of type 2.
		activityResultListener = new ActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (partnerId == 1 && qqAuth != null) {
					if (requestCode == 11101 && qqAuth != null) {
						qqAuth.handleLoginData(data, qqLoginListener);
					}
				} else if (partnerId == 3 && shareModel != null) {
					if (shareModel != null)
						shareModel.onActivityResult(requestCode, resultCode, data);
				} else if (partnerId == 36 && requestCode == 20171) {
					if (resultCode == Activity.RESULT_OK) {

						if (data != null) {
							String token = data.getStringExtra("token");
							// A missing extra gives 0L, which becomes the string "0" in the call
							// below.
							long kgid = data.getLongExtra("kugouid", 0L);
							LoginManager XiamiLogin = new LoginManager();
							XiamiLogin.setListener(loginCallback);
							XiamiLogin.setSkipPostLogin(fromVipFragment);
							XiamiLogin.loginWithType(false, 2, "", String.valueOf(kgid) + "", token, getContext());
						}
					}
				}
			}
		};
	}

	/**
	 * Shows a marker under the entry the user logged in with last time, based on the stored
	 * previous login type. This class stores PLATFORM_SINA, PLATFORM_QQ and PLATFORM_WECHAT after
	 * successful authorization; any value not matched in the switch shows no marker.
	 */
	private void updateThirdPlatformIndicator() {
		DebugLog.info("LoginIndicator", "startTime:" + DisplayUtils.getCurrentTime());
		AudioSettingsPreferences preferences = AudioSettingsPreferences.getInstance();
		String thirdPlatform = preferences.getPreviousLoginType();
		DebugLog.info("LoginIndicator", "thirdPlatform:" + thirdPlatform);
		switch (thirdPlatform) {
			case "PLATFORM_SINA":
				sinaIndicator.setVisibility(View.VISIBLE);
				break;
			case "PLATFORM_QQ":
				qqIndicator.setVisibility(View.VISIBLE);
				break;
			case "PLATFORM_WECHAT":
				wechatIndicator.setVisibility(View.VISIBLE);
				break;
			case "PLATFORM_KUGOU":
				if (kugouLoginContainer != null && kugouIndicator != null) {
					kugouIndicator.setVisibility(View.VISIBLE);
				}
				break;
			case "ACCOUND_PWD":
				if (passwordLoginContainer != null && passwordIndicator != null) {
					passwordIndicator.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
		DebugLog.info("LoginIndicator", "endTime:" + DisplayUtils.getCurrentTime());
	}

	/**
	 * Only page 2 changes the styling, turning the texts white and disabling skinning on the
	 * buttons. Setting another page later leaves that styling in place.
	 */
	public void setCurrentPage(int currentPage){
		this.currentPage=currentPage;
		if(this.currentPage == 2){
			kugouLoginText.setTextColor(getResources().getColor(ResourceIds.ColorIds.white));
			weiboLoginText.setTextColor(getResources().getColor(ResourceIds.ColorIds.white));
			qqLoginText.setTextColor(getResources().getColor(ResourceIds.ColorIds.white));
			wxLoginText.setTextColor(getResources().getColor(ResourceIds.ColorIds.white));
			titleText.setTextColor(getResources().getColor(ResourceIds.ColorIds.white));
			passwordLoginText.setTextColor(getResources().getColor(ResourceIds.ColorIds.white));
			kugouLoginButton.setNeedSkin(false);
			weiboLoginButton.setNeedSkin(false);
			qqLoginButton.setNeedSkin(false);
			wxLoginButton.setNeedSkin(false);
			passwordLoginButton.setNeedSkin(false);
		}
	}

	public int getPartnerid() {
		return partnerId;
	}

	/**
	 * Changing this value changes which branch activityResultListener takes and which title and
	 * name the error dialogs show.
	 */
	public void setPartnerid(int partnerid) {
		this.partnerId = partnerid;
	}
	
	public ActivityResultListener getOnActivityResult() {
		return activityResultListener;
	}
	
	/**
	 * Returns the callback given to setFlexoWebContext, or creates and caches a
	 * PlayStatisticsListener for the activity.
	 */
	public TaskCallback getmIKGFlexoWebEvent() {
		if(flexoWebEvent==null) {
			flexoWebEvent = new PlayStatisticsListener(activity);
		}
		return flexoWebEvent;
	}
	/**
	 * 设置是否处于内嵌页以及内嵌页的事件回调
	 * @param isinFlexoWeb
	 * @param anEvents
	 */
	public void setFlexoWebContext(boolean isinFlexoWeb,TaskCallback anEvents) {
		// When inFlexoWeb is true, successful authorization passes the intent's title extra to
		// this callback's onError, and END_TENCENT passes it to onComplete.
		this.inFlexoWeb=isinFlexoWeb;
		flexoWebEvent=anEvents;
	}

	/** Whether login was opened from a VIP page; such a login skips the post-login steps. */
	public void setIsFromVIPFragment(boolean fromVip) {
		this.fromVipFragment = fromVip;
	}
	/**
	 * 第三方登录的结果回调
	 */
	LoginManager.LoginListener loginCallback = new LoginManager.LoginListener() {

		// Only dismisses the loading. Success and failure are handled by the other callbacks, so
		// this runs in addition to them whatever the result.
		@Override
		public void onLoginComplete(boolean loginSusess, String tokenSecret, String sessionToken, String secondaryToken, String loginResult) {
			fragment.dismissLoading();
		}

		// A profile refresh (UPDATE_USER_INFO, with forceUpdate set) is queued only for a newly
		// registered account (register flag 1) of type 3. Removing pending messages first leaves
		// at most one refresh queued.
		@Override
		public void onLoginSuccess(UserData data, int type) {
			if (data.getRegisterFlag() == 1) {
				if (type == 3) {
					forceUpdate = true;
					eventHandler.removeMessages(MainHandler.UPDATE_USER_INFO);
					eventHandler.sendEmptyMessage(MainHandler.UPDATE_USER_INFO);
				}
			}
			// just(null) only seeds the chain: the bind-mobile request runs on the io scheduler,
			// and its result comes back on the main thread.
			Observable.just(null).map(new Func1<Object, Boolean>(){
				@Override
				public Boolean call(Object o) {
					BindMobileProtocol bindMobileProtocol = new BindMobileProtocol();
					BindMobileProtocol.BindMobileResult result = bindMobileProtocol.requestBindInfo(fragment.getActivity());
					return result.bindMobile;
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>(){
				@Override
				public void call(Object o) {
					Boolean bindResult = (Boolean) o;
					// Reports to the fragment's handler as what=6, arg1=3, and arg2=1 when a
					// mobile is bound or 2 when it is not.
					handler.obtainMessage(6, 3, bindResult? 1:2).sendToTarget();
					fragment.dismissLoading();
				}

			});

		}
		

		// The error code becomes a string, for example 34351 gives "34351". The fragment gets
		// what=4 with the UserData, which may be null, after any earlier pending what=4 is
		// removed. Two codes then also open dialogs on the main thread.
		@Override
		public void onLoginFailure(UserData data) {
			String errorCode = "";
			if (data == null) {
				errorCode = "";
			} else {
				errorCode = String.valueOf(data.getErrorCode());
			}
			fragment.dismissLoading();
			userIdText = errorCode;
			handler.removeMessages(4);
			handler.obtainMessage(4, data).sendToTarget();
			if ("34351".equals(errorCode)){//账号已被删除
				showDeletedAccountError();
			}else if ("34373".equals(errorCode)){//显示确认更换账号逻辑
				new MainThreadHandler(Looper.getMainLooper()).post(()->showConfirmDialog());
			}
		}

		// The positive action is the retryTask present when the dialog is built, which is the one
		// from the latest loginWithPlatform. The negative action drops it, so a later dialog has
		// nothing to retry until a new login starts.
		private void showConfirmDialog() {
			ConfirmActionDialog confirmActionDialog = new ConfirmActionDialog(getAttachActivity());
			confirmActionDialog.setType(getLoginTypeTitle());
			confirmActionDialog.setPositiveAction(retryTask);
			confirmActionDialog.setNegativeAction(()->this.clearRetryTask());
			confirmActionDialog.show();
		}

		private void clearRetryTask() {
			retryTask = null;
		}

		// Shows nothing when the weak activity reference has already been cleared.
		private void showDeletedAccountError() {
			Activity activity = getAttachActivity();
			if (DebugLog.isDebug) {
				DebugLog.error("ThirdLoginView", "onDeletedAccountLoginError, activity:" + activity);
			}
			if (activity != null) {
				new MainThreadHandler(Looper.getMainLooper())
						.post(()-> showRecoverDialog(activity));
			}
		}

		private void showRecoverDialog(Activity activity) {
			RecoverAccountDialog dialog = new RecoverAccountDialog(activity);
			dialog.setType(getLoginTypeName());
			dialog.show();
		}

		// Maps partnerId 1 to "qq" and 36 to "wx"; Weibo (3) and every other value give "other".
		private String getLoginTypeName() {
			if (partnerId == 1) {
				return "qq";
			}
			if (partnerId == 36) {
				return "wx";
			}
			return "other";
        }

		// Same mapping as getLoginTypeName, but returns display titles for the confirm dialog.
		private String getLoginTypeTitle() {
			if (partnerId == 1) {
				return "QQ";
			}
			if (partnerId == 36) {
				return "微信";
			}
			return "其他";
        }
		
		// Sends what=3 with no payload, after removing any pending what=3.
		@Override
		public void onFailure() {
			fragment.dismissLoading();
			handler.removeMessages(3);
			handler.obtainMessage(3).sendToTarget();

		}

	};
	
	// 把第三方昵称和性别提交到用户资料
	private static class UserInfoUpdateTask implements Runnable {

		private String nickname;

		private int gender;

		public UserInfoUpdateTask(String nickname, int gender) {
			this.nickname = nickname;
			this.gender = gender;
		}

		/**
		 * Runs off the main thread, either on the fragment's work looper or on a
		 * NamedRunnableThread. The nickname is sent only when non-empty, but gender is always
		 * sent. Gender is also written to local settings before the request, so it changes locally
		 * even when the server returns a status other than 1.
		 */
		@Override
		public void run() {
			UpdateUserInfoProtocol modifyProtocol = new UpdateUserInfoProtocol();
			UpdateUserInfo info = new UpdateUserInfo();
			if (!TextUtils.isEmpty(nickname))
				info.setNickname(nickname);

			info.setGender(String.valueOf(gender));
			CommonSettingPrefs.getInstance().setUserSex(gender);
			
			UpdateUserInfoProtocol.UpdateResponse result = modifyProtocol.updateProfile(String.valueOf(UserVipHelper.getLoginUserId()), info);

			if (result.status == 1) {
				if (DebugLog.isDebug)
					DebugLog.info("login_by_openlat", "UserInfoModifyProtocol--success" + nickname);
				// Only on status 1 is the new nickname announced on EventBus as UserAccountInfo(2,
				// nickname).
				EventBus.getDefault().post(new UserAccountInfo(2, nickname));
			} else if (DebugLog.isDebug) {
				DebugLog.info("login_by_openlat", "UserInfoModifyProtocol--failded" + nickname);
			}

		}
	}
	
	/**
	 * Runs the given task once on a new thread with the given name; with a null task the thread
	 * just ends. END_TENCENT uses it when the fragment has no work looper.
	 */
	private static class NamedRunnableThread extends Thread {
		private Runnable task;

		public NamedRunnableThread(Runnable task, String name) {
			super(name);
			this.task = task;
		}

		@Override
		public void run() {
			if (task != null)
				task.run();
		}
	}
	
	private class WeiboAuthListener extends WeiboAuthBaseListener {

		@Override
		public void onComplete(Oauth2AccessToken accessToken) {
			String token = accessToken.getAccessToken();
			String expires_in = String.valueOf(accessToken.getExpiresTime());
			String openId = accessToken.getUid();
			com.zaltatro.common.useraccount.utils.AccessToken accessToken2 = new com.zaltatro.common.useraccount.utils.AccessToken(token, expires_in);
			if (accessToken2.isValid()) {
				ThirdPartyTokenStore.saveSinaToken(activity,
						accessToken2, openId);
			}
			// Starts the server login first, then records PLATFORM_SINA for the next indicator,
			// then reports to the embedded page and statistics.
			loginWithPlatform(3, openId, token);
			AudioSettingsPreferences.getInstance().setPreviousLoginType("PLATFORM_SINA");

			if (activity != null && activity.getIntent() != null && inFlexoWeb) {
				if (DebugLog.isDebug) {
					DebugLog.debug("FlexoLogin","内嵌页第三方登录成功");
				}
				// On an embedded page, passes the intent's title extra to the callback's onError.
				getmIKGFlexoWebEvent().onError(activity.getIntent().getStringExtra("title_from_flexoweb_key"));
			}
			CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
					activity, CommonEasyTraceIds.SINA_LOGIN_SUCCESS));
			StatisticsDispatcher.dispatch(new LoginRequest(activity, 9));
		}

		@Override
		public void onCancel() {
			// A cancelled Weibo authorization clears the loading and shows a long icon toast; an
			// error shows the SDK's message instead.
			fragment.dismissLoading();
			CustomToast.showIconToast(activity, -1, "用户取消登录", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(UiError error) {
			fragment.dismissLoading();
			Toast.makeText(activity, error.errorMessage, Toast.LENGTH_LONG)
					.show();
		}

	}
    
	/**
	 * Base QQ listener. onComplete casts the response to JSONObject and passes it to doComplete,
	 * which subclasses override. onError shows the message only when it is non-empty, and onCancel
	 * only logs.
	 */
	class QqLoginListener extends QqApiListener {

		protected void doComplete(JSONObject j) {
			if(DebugLog.isDebug) {
				DebugLog.debug("login_wx", "doComplete");
			}
		}

		@Override
		public void onError(QqUiError e) {
			if (!TextUtils.isEmpty(e.message)) {
				ToastUtils.showText(activity, e.message);
				return;
			}
			return;
		};

		@Override
		public void onCancel() {
			if (DebugLog.isDebug) {
				DebugLog.debug("login_wx", "onCancel");
			}
		}

		@Override
		public void onComplete(Object o) {
			if (DebugLog.isDebug) {
				DebugLog.debug("login_wx", "onComplete");
			}
			JSONObject j = (JSONObject) o;
			doComplete(j);
		}

	}
	
	QqApiListener qqLoginListener = new QqLoginListener() {
		@Override
		protected void doComplete(JSONObject j) {
			if(DebugLog.isDebug) {
				DebugLog.debug("login_wx", "doComplete");
			}
			String accessToken = "";
			String openId = "";
			try {
				accessToken = j.getString("access_token");
				openId = j.getString("openid");
				long expires_in = j.getLong("expires_in");
				AccessToken accessToken2 = new AccessToken(accessToken, openId, expires_in);
				boolean flag = TextUtils.isEmpty(accessToken);
				if (!flag) {
					// String.valueOf of a long is never empty, so this test always passes; only an
					// empty token or openid keeps the session off the client.
					flag = TextUtils.isEmpty(String.valueOf(expires_in));
					if (!flag) {
						flag = TextUtils.isEmpty(openId);
						if (!flag) {
							qqAuth.setAccessToken(accessToken, String.valueOf(expires_in));
							qqAuth.setOpenId(openId);
						}
					}
				}
				// Runs whenever all three fields were parsed, even if the session was not set on
				// the client above.
				ThirdPartyTokenStore.saveQqZoneToken(activity, accessToken2);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (activity != null && activity.getIntent() != null && inFlexoWeb) {
				if (DebugLog.isDebug) {
					DebugLog.debug("FlexoLogin","内嵌页第三方登录成功");
				}
				getmIKGFlexoWebEvent().onError(activity.getIntent().getStringExtra("title_from_flexoweb_key"));
			}

			// For QQ the real openid is sent; the type is recorded as PLATFORM_QQ only after the
			// login starts.
			loginWithPlatform(1, openId, accessToken);
			AudioSettingsPreferences.getInstance().setPreviousLoginType("PLATFORM_QQ");
			StatisticsDispatcher.dispatch(new LoginRequest(activity, 8));
			CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
					activity, CommonEasyTraceIds.QQ_LOGIN_SUCCESS));
			
		}
		
		@Override
		public void onError(QqUiError e) {
			// Runs the base behaviour (a toast on a non-empty message) and then clears the
			// loading.
			super.onError(e);
			fragment.dismissLoading();
		}
		
		@Override
		public void onCancel() {
			// The base method only logs; this override also clears the loading and shows the
			// cancel toast.
			super.onCancel();
			fragment.dismissLoading();
			CustomToast.showIconToast(activity, -1, "用户取消登录", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onComplete(Object o) {
			super.onComplete(o);
		}
	};
	
	/**
	 * The checks run in order: network, service flag, then WeChat installed, and each returns
	 * before any loading is shown. The result listener is set on WXEntryActivity before the auth
	 * request is sent, so it is in place when the SDK answers there.
	 */
	protected void loginWithWeixin() {
		if (!DisplayUtils.isNetworkAvailable(activity)) {
			if(currentPage == 2){
				CustomToast.showIconToastById(activity, -1, ResourceIds.StringRes.kg_no_network, Toast.LENGTH_LONG).show();
			}else{
				fragment.showToast(ResourceIds.StringRes.kg_no_network);
			}
			return;
		}
		if(!UserVipHelper.isServiceFlag()){
			DisplayUtils.showServiceUnavailable(activity);
			return;
		}
		WeixinLoginHelper loginHelper = new WeixinLoginHelper(activity);
		if (!loginHelper.isWeixinInstalled()) {
			fragment.showToast(ResourceIds.StringRes.kg_weixin_login_toast);
			return;
		}
		fragment.showLoading(ResourceIds.StringRes.v8_kg_logining_wait);
		partnerId = 36;
		wxLoginActive = true;

		// 设置一个监听异步回调信息的回调,回调函数在WXEntryActivity.
		WXEntryActivity.setWXLoginResultListener(new WXEntryActivity.WxLoginResultListener() {

			@Override
			public void onLoginResult(BaseResp resp) {
				int errCode = resp.errCode;
				if (DebugLog.isDebug) {
					DebugLog.debug("login_wx", errCode + "-- CloudLoginFragment");
				}

				switch (errCode) {
				case BaseResp.ErrCode.ERR_OK:
					// Clearing the flag keeps hideLoadingForWx from hiding the loading while the
					// code is exchanged on the worker thread.
					wxLoginActive = false;
					eventHandler.removeMessages(MainHandler.GET_WX_ACCESSTOKEN);
					Message message = Message.obtain();
					message.what = MainHandler.GET_WX_ACCESSTOKEN;
					// The auth code goes to the main handler as the message object;
					// GET_WX_ACCESSTOKEN exchanges it for a token.
					String code = ((SendAuth.Resp) resp).code;
					message.obj = code;
					eventHandler.sendMessage(message);
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					fragment.showToast("用户取消登录");
					fragment.dismissLoading();
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					fragment.dismissLoading();
					break;
				default:
					fragment.dismissLoading();
					break;
				}
			}
		});
		loginHelper.sendAuthRequest();
	}

	/**
	 * Dismisses only while a WeChat attempt (partnerId 36) is still waiting for its auth result.
	 */
	public void hideLoadingForWx() {
		if (wxLoginActive && partnerId == 36) {
			fragment.dismissLoading();
		}
	}

	public void hideLoading() {
		fragment.dismissLoading();
	}
	
	/**
	 * Unknown platform strings are ignored. The starters are called directly, without onClick's
	 * agreement check and without the preference, trace and startTime steps that loginWithQq and
	 * loginWithSina add.
	 */
	public void loginByPlatform(String platform) {
		if ("qq".equals(platform)) {
			startQqLogin();
		}else if("sina".equals(platform)) {
			startSinaLogin();
		}else if("weixin".equals(platform)) {
			loginWithWeixin();
		}
	}

	/**
	 * partnerId is set to 1 before the client is created, so a later activity result is routed to
	 * the QQ client. The loading shows only when a client exists. Any exception from login is
	 * caught and logged, and the trace at the end is still submitted.
	 */
	private void startQqLogin() {
		if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
			if(currentPage == 2){
				CustomToast.showIconToastById(activity, -1, ResourceIds.StringRes.kg_no_network, Toast.LENGTH_LONG).show();
			}else{
				fragment.showToast(ResourceIds.StringRes.kg_no_network);
			}
			return;
		}
		if(!UserVipHelper.isServiceFlag()){
			DisplayUtils.showServiceUnavailable(fragment.getActivity());
			return;
		}
		// The scope passed to the QQ client's login.
		String scope = "all";
		try {
			StatisticsDispatcher.dispatch(new LoginRequest(
					fragment.getActivity(), 3));
			partnerId = 1;
			if (qqAuth == null) {
				try{
					qqAuth = new QqAuthClient(SecretKeyManager.getInstance().getSecretKey(3),
							fragment.getActivity());
				}catch(ExceptionInInitializerError error){
					qqAuth = null;
					if (DebugLog.isDebug) {
						DebugLog.info(Log.getStackTraceString(error));
					}
				}

			}
			if (qqAuth != null)
				fragment.showLoading(ResourceIds.StringRes.v8_kg_logining_wait);
			if (qqAuth != null)
				qqAuth.login(fragment.getActivity(), scope, qqLoginListener);
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.info("testlogin", "QQ登录出现异常+" + e.getMessage());
			}
			if (DebugLog.isDebug) {
				DebugLog.debug("login_wx", "QQAuth.login 2 ");
			}
		}
		CommonServiceUtil2.submitEasyTraceWithContext(new TypeTask(fragment.getActivity(), 1), activity);
	}
	
	/**
	 * Same network and service checks as the other starters. Setting partnerId to 3 before
	 * authorize sends the activity results to the new shareModel.
	 */
	private void startSinaLogin() {
		if (!DisplayUtils.isNetworkAvailable(activity)) {
			if(currentPage == 2){
				CustomToast.showIconToastById(activity, -1, ResourceIds.StringRes.kg_no_network, Toast.LENGTH_LONG).show();
			}else{
				fragment.showToast(ResourceIds.StringRes.kg_no_network);
			}
			return;
		}
		if(!UserVipHelper.isServiceFlag()){
			DisplayUtils.showServiceUnavailable(activity);
			return;
		}
		StatisticsDispatcher.dispatch(new LoginRequest(activity, 3));
		partnerId = 3;
		shareModel = new ActivityShareModel(activity);
		if (shareModel != null)
			fragment.showLoading(ResourceIds.StringRes.v8_kg_logining_wait);
		shareModel.authorize(new WeiboAuthListener());
		CommonServiceUtil2.submitEasyTraceWithContext(new TypeTask(activity, 2), activity);
	}

	/**
	 * partnerId is set to 100 first. Without storage permission the request runs the same three
	 * steps only after a grant, and the denial runnable does nothing. The granted path and the
	 * else branch should stay identical.
	 */
	protected void startStorageLogin() {
		partnerId = 100;

		if (!PermissionHandler.hasStoragePermission(activity)) {
			PermissionHandler.requestStoragePermissionForLogin(activity, new Runnable() {
				@Override
				public void run() {
					CommonSettingPrefs.getInstance().setUserThirdPlatform(100);
					CommonSettingPrefs.getInstance().setViperLoginType(3);
					loginPresenter.startLogin();
				}
			}, new Runnable() {
				@Override
				public void run() {

				}
			});
		} else {
			CommonSettingPrefs.getInstance().setUserThirdPlatform(100);
			CommonSettingPrefs.getInstance().setViperLoginType(3);
			loginPresenter.startLogin();
		}
	}
	
	// ***********  LoginView ***********
	@Override
	public void showLoading(int titlr) {
		// Does nothing once the fragment has been collected.
		if(this.fragmentRef.get() != null){
			fragmentRef.get().showLoading(titlr);
		}
	}

	@Override
	public void dismissLoading() {
		if(this.fragmentRef.get() != null){
			fragmentRef.get().dismissLoading();
		}
	}

	@Override
	public FragmentActivity getAttachActivity() {
		return this.activityRef.get();
	}

	@Override
	public void showToast(String msg) {
		CommonBaseAccountFragment fragment = this.fragmentRef.get();
		if(fragment == null){
			return;
		}
		fragment.showToast(msg);
	}
	
	
	/**
	 * 不论参数如何都隐藏酷狗登录入口
	 */
	@Override
	public void setVisible(boolean visible) {
		if(kugouLoginContainer != null){
			kugouLoginContainer.setVisibility(View.GONE);
		}
	}
	
	// ***********  LoginView End ***********

	public class MainHandler extends Handler {

		private static final int GET_WX_ACCESSTOKEN = 8;

		private static final int UPDATE_USER_INFO = 5;

		private static final int UPDATE_USER_IMAGE = 7;

		private static final int END_TENCENT = 51;

		public MainHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(final Message msg) {
			UserInfoUpdateTask update;
			switch (msg.what) {
			// Exchanging the code needs the fragment's work looper. Without one, the handler
			// returns without dismissing the loading and without logging in.
			case GET_WX_ACCESSTOKEN:
				final String code = msg.obj
						.toString();
				if(fragment.getWorkLooper()==null) {
					return;
				}
				Handler wxHandler = new Handler(fragment.getWorkLooper());
				wxHandler.post(new Runnable() {

					@Override
					public void run() {
						WeixinLoginHelper loginHelper = new WeixinLoginHelper(
								activity);
						WeixinLoginHelper.WeixinAccessToken accessToken = loginHelper
								.getAccessToken(code);

						// An expired token is checked first and gives a failure toast. A null
						// token, or one with an empty access token, only clears the loading.
						if (accessToken != null
								&& accessToken.expired == true) {
							fragment.dismissLoading();
							fragment.showToast("微信登录失败");
							return;
						}
						if (accessToken == null
								|| TextUtils.isEmpty(accessToken.accessToken)) {
							fragment.dismissLoading();
							return;
						}
						wxAccessToken = accessToken.accessToken;
						wxOpenId = accessToken.openId;
						// For WeChat the auth code, not the openid, goes into the openId argument;
						// the openid is kept in wxOpenId for the profile fetch.
						loginWithPlatform(36, code,accessToken.accessToken);
					AudioSettingsPreferences.getInstance().setPreviousLoginType("PLATFORM_WECHAT");
						CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
								activity, CommonEasyTraceIds.WECHAT_LOGIN_SUCCESS));
					}
				});
				break;
			// Skips the avatar update when no image URL has been stored.
			case UPDATE_USER_IMAGE:
				if(!TextUtils.isEmpty(imageUrl)){
					CameraUtils.updateHeadImage(activity, imageUrl, true);
				}
				break;

			// Last step for all three platforms. It tells an embedded page that login completed,
			// then sends the current nickname and gender to the server on the work looper, or on a
			// new thread when there is none.
			case END_TENCENT: {
				if (activity != null && activity.getIntent() != null && inFlexoWeb) {
					if (DebugLog.isDebug) {
						DebugLog.debug("FlexoLogin","内嵌页第三方首次登录");
					}
					getmIKGFlexoWebEvent().onComplete(activity.getIntent().getStringExtra("title_from_flexoweb_key"));
				}
				update = new UserInfoUpdateTask(nickname, gender);
				if (fragment.getWorkLooper() == null) {
					new NamedRunnableThread(update, "cloud_login_temp").start();
				} else {
					Handler handler = new Handler(fragment
							.getWorkLooper());
					handler.post(update);
				}
				break;
			}
			// Runs on TaskExecutor and records partnerId first. It fetches the profile only when
			// forced or when the stored login nickname equals the username. QQ fetches
			// asynchronously, and WeChat and Weibo synchronously. Each success path ends by
			// sending END_TENCENT.
			case UPDATE_USER_INFO:
				TaskExecutor.getInstance().execute(new Runnable(){

					@Override
					public void run() {
						CommonSettingPrefs.getInstance().setUserThirdPlatform(partnerId);
						// For example, a stored login nickname "abc" with username "abc" proceeds;
						// if they differ and forceUpdate is false, nothing below runs.
						if (forceUpdate || CommonSettingPrefs.getInstance().getLoveLoginNickName().equals(CommonSettingPrefs.getInstance().getLoveUsername())){

							switch (partnerId) {
								case 1:
									CommonSettingPrefs.getInstance().setViperLoginType(5);
									UserVipHelper.setThirdLoginFlag(true);
									fetchQqUserInfo();
									break;
								case 36:
									CommonSettingPrefs.getInstance().setViperLoginType(4);
									WeixinLoginHelper loginHelper = new WeixinLoginHelper(activity);
									WeixinLoginHelper.WeixinUserInfo userInfo = loginHelper
											.findUserInfo(wxAccessToken, wxOpenId);
									// On failure only a toast is shown; END_TENCENT is not sent,
									// so the server profile is not updated.
									if (userInfo.failed) {
										fragment.showToast("获取用户信息失败");
									}else{
										UserVipHelper.setThirdLoginFlag(true);
										imageUrl = userInfo.headImageUrl;
										nickname = userInfo.nickname;
										// A WeChat sex of 2 becomes 0; any other value, including
										// 1, becomes 1.
										gender = userInfo.sex == 2 ? 0 : 1;
										if(DebugLog.isDebug) {
											DebugLog.debug("login_wx", nickname + "  "
													+ (gender == 0 ? "女" : "男"));
										}

										// The avatar is overwritten only when none is stored or an
										// update is forced, and only then is UPDATE_USER_IMAGE
										// sent. Otherwise imageUrl falls back to the stored URL.
										if (TextUtils.isEmpty(CommonSettingPrefs.getInstance().getUserImageUrl()) || forceUpdate) {
											CommonSettingPrefs.getInstance().setKugou3rdLoginHeadPhoto(""+UserVipHelper.getLoginUserId(), imageUrl);
											eventHandler.removeMessages(UPDATE_USER_IMAGE);
											eventHandler.sendEmptyMessage(UPDATE_USER_IMAGE);
										}else {
											imageUrl = CommonSettingPrefs.getInstance().getUserImageUrl();
										}

										// The nickname is replaced when the stored one is empty,
										// equals the username, or an update is forced.
										if (TextUtils.isEmpty(CommonSettingPrefs.getInstance().getLoveLoginNickName())
												|| CommonSettingPrefs.getInstance().getLoveUsername().equals(CommonSettingPrefs.getInstance().getLoveLoginNickName()) || forceUpdate){
											CommonSettingPrefs.getInstance().setLoveLoginNickName(nickname);
											CommonSettingPrefs.getInstance().setKugou3rdLoginNickname("" + UserVipHelper.getLoginUserId(), nickname);
											UserVipHelper.setNickname(nickname);
										}

										CommonSettingPrefs.getInstance().setUserThirdPlatform(partnerId);
										eventHandler.removeMessages(END_TENCENT);
										eventHandler.sendEmptyMessage(END_TENCENT);
									}
									break;
								case 3:
									CommonSettingPrefs.getInstance().setViperLoginType(6);
									WeiboUserFetcher fetcher = new WeiboUserFetcher();
									WeiboUserFetcher.WeiboUser bean = fetcher.fetchUser(accessToken,
											openId);

									imageUrl = bean.avatarLarge;
									nickname = bean.screenName;
									userSignature = bean.description;
									// Uses screenName, falling back to name when screenName is
									// null.
									if (nickname == null)
										nickname = bean.name;
									// Only "f" maps to 0; any other gender, or none, gives 1.
									if ("f".equals(bean.gender)) {
										gender = 0;
									} else {
										gender = 1;
									}

									if (TextUtils.isEmpty(CommonSettingPrefs.getInstance().getLoveLoginNickName())
											|| CommonSettingPrefs.getInstance().getLoveUsername().equals(CommonSettingPrefs.getInstance().getLoveLoginNickName()) || forceUpdate) {
										CommonSettingPrefs.getInstance().setLoveLoginNickName(nickname);
										UserVipHelper.setNickname(nickname);
										CommonSettingPrefs.getInstance().setKugou3rdLoginNickname("" + UserVipHelper.getLoginUserId(), nickname);
									}

									if (TextUtils.isEmpty(CommonSettingPrefs.getInstance().getUserImageUrl())||forceUpdate) {
										CommonSettingPrefs.getInstance().setKugou3rdLoginHeadPhoto(""+UserVipHelper.getLoginUserId(), imageUrl);
										eventHandler.removeMessages(UPDATE_USER_IMAGE);
										eventHandler.sendEmptyMessage(UPDATE_USER_IMAGE);
									}else {
										imageUrl = CommonSettingPrefs.getInstance().getUserImageUrl();
									}
									// The signature is stored only when Weibo returns a non-empty
									// description.
									if(!TextUtils.isEmpty(userSignature)){
										CommonSettingPrefs.getInstance().putString("user_signature",userSignature);
									}

									if (DebugLog.isDebug) {
										DebugLog.error("ImageUrl", imageUrl);
									}

									UserVipHelper.setThirdLoginFlag(true);
									eventHandler.removeMessages(END_TENCENT);
									eventHandler.sendEmptyMessage(END_TENCENT);
									break;
								default:
									break;
							}
						}
					}
				});
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Requests the QQ profile only with a valid session. Each of avatar, gender and nickname is
	 * applied only when present in the response. A JSONException stops before END_TENCENT, and
	 * errors from the client are ignored.
	 */
	private void fetchQqUserInfo(){
		try {
			if(qqAuth != null && qqAuth.isSessionValid()) {
				QqApiListener listener = new QqApiListener() {
					@Override
					public void onComplete(final Object response) {
						if(DebugLog.isDebug) {
							DebugLog.debug("login_wx", "onComplete"+response);
						}
						JSONObject json = (JSONObject) response;
						try {
							if (json.has("figureurl_qq_2")){
								imageUrl = json.getString("figureurl_qq_2");
								if (TextUtils.isEmpty(CommonSettingPrefs.getInstance().getUserImageUrl()) || forceUpdate) {
									CommonSettingPrefs.getInstance().setKugou3rdLoginHeadPhoto(""+UserVipHelper.getLoginUserId(), imageUrl);
									eventHandler.removeMessages(MainHandler.UPDATE_USER_IMAGE);
									eventHandler.sendEmptyMessage(MainHandler.UPDATE_USER_IMAGE);
								}else {
									imageUrl = CommonSettingPrefs.getInstance().getUserImageUrl();
								}
								if (DebugLog.isDebug) {
									DebugLog.error("ImageUrl", imageUrl);
								}
							}
							if (json.has("gender")){
								// optString returns an empty string for a missing value, so
								// anything but the matched string gives 1.
								gender = "女".equals(json.optString("gender")) ? 0 : 1;
							}
							if (json.has("nickname")){
								nickname = json.getString("nickname");
								if (TextUtils.isEmpty(CommonSettingPrefs.getInstance().getLoveLoginNickName())
										|| CommonSettingPrefs.getInstance().getLoveUsername().equals(CommonSettingPrefs.getInstance().getLoveLoginNickName())
										|| forceUpdate) {
									CommonSettingPrefs.getInstance().setLoveLoginNickName(nickname);
									CommonSettingPrefs.getInstance().setKugou3rdLoginNickname("" + UserVipHelper.getLoginUserId(), nickname);
									UserVipHelper.setNickname(nickname);
								}
							}
							// Records the platform and sends END_TENCENT even when none of the
							// three profile fields came back.
							CommonSettingPrefs.getInstance().setUserThirdPlatform(partnerId);
							eventHandler.removeMessages(MainHandler.END_TENCENT);
							eventHandler.sendEmptyMessage(MainHandler.END_TENCENT);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel() {
						if(DebugLog.isDebug) {
							DebugLog.debug("login_wx", "onCancel");
						}
					}

					@Override
					public void onError(QqUiError uiError) {
					}
				};
				qqAuth.getUserInfo(activity, listener);
			}
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.info("腾讯接口获取用户信息异常=="+e.getMessage());
			}
			if (DebugLog.isDebug) {
				DebugLog.debug("login_wx", "腾讯接口获取用户信息异常" + e.getMessage());
			}
		}
	}

	/**
	 * The password and phone entries open other pages through LoginPageEvent 3 and 4. The
	 * remaining entries dispatch by view id, and an unknown id does nothing.
	 */
	@Override
	public void onClick(final View v) {
		int i = v.getId();
		if (i == ResourceIds.Id.password_login_container) {
			openPasswordLogin();
			return;
		} else if (i == ResourceIds.Id.phone_login_container) {
			EventBus.getDefault().post(new LoginPageEvent(4));
			return;
		}

		// The password and phone entries above skip this check. Every other entry needs the
		// agreement box, or the carrier agreement box while the quick-login copyright shows.
		if (fragment.isQuickLoginVisible()) {
			if (!fragment.isCmccProtocolChecked()){
				ToastUtils.showRes(fragment.appContext, ResourceIds.StringRes.login_enable_kugou_copyright);
				return;
			}
		}else {
			if (!fragment.isProtocolChecked()){
				ToastUtils.showRes(fragment.appContext, ResourceIds.StringRes.login_enable_kugou_copyright);
				return;
			}
		}

		if (i == ResourceIds.Id.qq_login_container) {
			loginWithQq();
			return;
		} else if (i == ResourceIds.Id.sina_login_container) {
			loginWithSina();
			return;
		} else if (i == ResourceIds.Id.wx_login_container) {
			// WeChat has no wrapper like loginWithQq, so the same preference, trace and startTime
			// steps appear inline here.
			CommonSettingPrefs.getInstance().setUserThirdPlatform(36);
			CommonSettingPrefs.getInstance().setViperLoginType(4);
			CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
					activity, CommonEasyTraceIds.WECHAT_LOGIN_CLICK));
			startTime = SystemClock.elapsedRealtime();
			loginWithWeixin();
			return;
		} else if (i == ResourceIds.Id.kugou_login_container) {
			loginWithKugou();
			return;
		}
	}

	/**
	 * Records platform 1 and login type 5, traces the click and stamps startTime before
	 * startQqLogin; loginByPlatform skips these steps.
	 */
	public void loginWithQq() {
		CommonSettingPrefs.getInstance().setUserThirdPlatform(1);
		CommonSettingPrefs.getInstance().setViperLoginType(5);
		CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
				activity, CommonEasyTraceIds.QQ_LOGIN_CLICK));
		startTime = SystemClock.elapsedRealtime();
		startQqLogin();
	}

	/**
	 * Same as loginWithQq for Weibo, recording platform 3 and login type 6.
	 */
	public void loginWithSina() {
		CommonSettingPrefs.getInstance().setUserThirdPlatform(3);
		CommonSettingPrefs.getInstance().setViperLoginType(6);
		CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
				activity, CommonEasyTraceIds.SINA_LOGIN_CLICK));
		startTime = SystemClock.elapsedRealtime();
		startSinaLogin();
	}

	public void openPasswordLogin(){
		EventBus.getDefault().post(new LoginPageEvent(3));
	}

	/**
	 * Records platform 100 and type 3; startStorageLogin writes the same values again before
	 * starting the presenter.
	 */
	public void loginWithKugou() {
		CommonSettingPrefs.getInstance().setUserThirdPlatform(100);
		CommonSettingPrefs.getInstance().setViperLoginType(3);
		startTime = SystemClock.elapsedRealtime();
		startStorageLogin();
	}
	/**
	 * Shared path for QQ, Weibo and WeChat. It records the partner, openid and token for the later
	 * profile fetch, and restarts elapsedStartTime on each call while startTime stays from the
	 * tap. Each call gets a new LoginManager wired to loginCallback.
	 */
	final void loginWithPlatform(final int partnerId, final String openId,
			final String accessToken) {
		this.partnerId = partnerId;
		this.openId = openId;
		this.accessToken = accessToken;
		elapsedStartTime = SystemClock.elapsedRealtime();
		final LoginManager loginAccount = new LoginManager();
		loginAccount.setListener(loginCallback);
		loginAccount.setSkipPostLogin(fromVipFragment);
		if (!TextUtils.isEmpty(source)){
			loginAccount.setSource(source);
		}
		// The lambda captures this manager and the arguments, so the confirm dialog repeats
		// exactly this request; a later loginWithPlatform replaces it.
		retryTask = () -> this.retryLogin(loginAccount, openId, partnerId, accessToken);
		loginAccount.loginByThird(false, openId, partnerId, accessToken,
				KGCommonApplication.getContext(), startTime, elapsedStartTime);
	}

	/**
	 * Reuses the same manager, and so the same listener and source, but turns on setSupportCalm
	 * first. The timing fields are read when the retry runs.
	 */
	private void retryLogin(LoginManager loginAccount, String openId, int partner, String accessToken) {
		loginAccount.setSupportCalm(true);
		loginAccount.loginByThird(false, openId, partner, accessToken, KGCommonApplication.getContext(), startTime,
				elapsedStartTime);
	}

	public String getmSource(){
		return source;
	}
	public void setmSource(String source){
		this.source = source;
	}

	/**
	 * Codes 1 to 6 each hide one entry, and any other code has no effect. This only hides entries;
	 * nothing here shows them again.
	 */
	public void setLoginTypeVisibile(int loginType){
		if(loginType == 1){
			kugouLoginContainer.setVisibility(GONE);
		}else if(loginType == 2){
			wxLoginContainer.setVisibility(GONE);
		}else if(loginType == 3){
			phoneLoginContainer.setVisibility(GONE);
		}else if(loginType == 4){
			qqLoginContainer.setVisibility(GONE);
		}else if(loginType == 5){
			sinaLoginContainer.setVisibility(GONE);
		}else if(loginType == 6){
			passwordLoginContainer.setVisibility(GONE);
		}
	}

}

/*
 * Runs user-center account and profile tasks on the looper given to the constructor, one task per
 * incoming message code. Each task calls a protocol object, such as UpdateUserInfoProtocol,
 * BindStateProtocol, MobileCodeApi or AvatarUpdater, and reports the outcome as a message to the
 * fragment's mainHandler, often with a toast as well. The fragment is reached only through a weak
 * reference, so a message that arrives after the fragment is gone is dropped. Most tasks read the
 * user id and nickname from the fragment's userInfo field, which must already be set when those
 * codes are sent.
 */
package com.zaltatro.hw.app.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.useraccount.UserBirthdayUtils;
import com.zaltatro.android.useraccount.ViperVipInfoUtils;
import com.zaltatro.common.useraccount.app.BindMobileChangeActivity;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.useraccount.app.RegByMobileCodeActivity;
import com.zaltatro.common.useraccount.login.AvatarUpdater;
import com.zaltatro.common.useraccount.login.BindStateProtocol;
import com.zaltatro.common.useraccount.login.CheckPwdSetProtocol;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.login.UnbindMobileRequest;
import com.zaltatro.common.useraccount.login.UpdateUserInfoProtocol;
import com.zaltatro.common.useraccount.login.UserInfoFetcher2;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.AvatarUploadResult;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.BitmapFileUtils;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Dispatches on msg.what. The fragment is held weakly, so messages still queued here do not keep
 * it reachable.
 */
public class UserCenterHandler extends Handler {
	/**
	 * The only link to the fragment. get() can return null once the fragment has been collected,
	 * so handleMessage, showToast and showToastResId each check it before use.
	 */
	WeakReference<ViperUserCenterFragment> fragmentRef;

	/**
	 * The looper chosen here decides which thread handleMessage, and with it every protocol call
	 * below, runs on.
	 */
	public UserCenterHandler(Looper looper, ViperUserCenterFragment fragment) {
		super(looper);
		this.fragmentRef = new WeakReference<ViperUserCenterFragment>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		// Resolved once per message. If the fragment is gone, the message is discarded without any
		// reply to mainHandler.
		final ViperUserCenterFragment ucFragment = fragmentRef.get();
		if (ucFragment == null) {
			return;
		}

		// Codes 3001 to 3018 each map to one task, and any other code is ignored. Result codes in
		// the 2000s go back to mainHandler.
		switch (msg.what) {
		case 3001:
			updateGender(msg, ucFragment.userInfo, ucFragment);
			break;
		case 3002:
			updateRegion(msg, ucFragment.userInfo, ucFragment);
			break;
		case 3003:
			updateNickname(msg, ucFragment.userInfo, ucFragment);
			break;
		case 3004:
			{
				// The Boolean in obj is optional. A null or non-Boolean obj gives a non-silent
				// load.
				boolean requestSilently = (msg.obj instanceof Boolean) ? (Boolean) msg.obj : false;
				loadUserInfoInBackground(ucFragment, requestSilently);
				break;
			}
		case 3005:
			handleAvatarUpload(ucFragment);
			break;
		case 3006:
			updateBirthday(msg, ucFragment.userInfo, ucFragment);
			break;
		case 3007:
			updateEmotionStatus(msg, ucFragment.userInfo, ucFragment);
			break;
		case 3008:
			updateHometown(msg, ucFragment.userInfo, ucFragment);
			break;
		case 3009:
			updateContactWay(msg, ucFragment.userInfo, ucFragment);
			break;
		case 3010:
			updateContactStatus(msg, ucFragment.userInfo, ucFragment);
			break;
		case 3011:
		{
			// The Integer in obj is optional and defaults to TYPE_FIRST, which takes the unbind
			// path in handleMobileVerify.
			int fromType = (msg.obj instanceof Integer) ? (Integer)msg.obj : RegBaseFragment.TYPE_FIRST;
			handleMobileVerify(ucFragment, fromType);
			break;
		}
		case 3012:
			checkBindState3(ucFragment);
			break;
		case 3013:
			checkBindState2(ucFragment);
			break;
		case 3014:
			checkBindState1(ucFragment);
			break;
		case 3015:
			// The avatar bitmap is saved as a PNG at the path the prefs build for this user id,
			// and UserAccountInfo(1) is then posted on the default EventBus. A null obj does
			// nothing.
			Bitmap avatar = (Bitmap) msg.obj;
			if (avatar != null) {
				String userid = ucFragment.userInfo.getUserIdString();
				CommonSettingPrefs.getInstance().cacheUserImage(userid);

				// Makes sure CameraUtils.IMAGE_DIR exists before the bitmap is written.
				if (!FileUtils.exists(CameraUtils.IMAGE_DIR))
					FileUtils.mkdirs(CameraUtils.IMAGE_DIR);
				BitmapFileUtils.saveBitmapAsPng(ucFragment.getContext(), avatar, CommonSettingPrefs.getInstance().buildImageSavePath(userid));
				EventBus.getDefault().post(new UserAccountInfo(1));
			}
			break;
		case 3016:
			// Signature update. The current nickname is sent with the new signature through
			// updateExtraInfo. Status 1 posts 2021 carrying the signature, and any other status
			// posts 2022.
			UpdateUserInfoProtocol up = new UpdateUserInfoProtocol();
			UpdateUserInfo uui = new UpdateUserInfo();
			String signature = (String) msg.obj;
			uui.setSignature(signature);
			uui.setNickname(ucFragment.userInfo.getNickname());
			UpdateUserInfoProtocol.UpdateResponse response = up.updateExtraInfo(String.valueOf(ucFragment.userInfo.getUserId()), uui);
			if (response.status == 1) {
				Message m = Message.obtain();
				m.obj = signature;
				m.what = 2021;
				// Removing queued messages with the same code first leaves only the newest result
				// pending on mainHandler.
				ucFragment.mainHandler.removeMessages(2021);
				ucFragment.mainHandler.sendMessage(m);
			} else {
				ucFragment.mainHandler.removeMessages(2022);
				ucFragment.mainHandler.sendEmptyMessage(2022);
			}
			break;
		case 3017:
			requestUserInfo(ucFragment, msg.arg1);
			break;
		case 3018:
			checkLoginStatus(ucFragment);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The boolean returned by refreshVipInfo chooses the reply: true posts 2024 and false posts
	 * 2025, each replacing any queued copy.
	 */
	private void checkLoginStatus(ViperUserCenterFragment fragment) {
		boolean bOpen = ViperVipInfoUtils.refreshVipInfo();
		if(bOpen) {
			fragment.mainHandler.removeMessages(2024);
			fragment.mainHandler.sendEmptyMessage(2024);
		}else {
			fragment.mainHandler.removeMessages(2025);
			fragment.mainHandler.sendEmptyMessage(2025);
		}
	}
	
	/**
	 * Queries bind state with argument 1. Status 1 posts 2019. Status 0 posts 2018 with the server
	 * error code in arg1. A null Account or any other status posts 2018 with arg1 left at 0.
	 */
	public void checkBindState1(ViperUserCenterFragment fragment) {
		BindStateProtocol binder = new BindStateProtocol();
		Account act = binder.queryBindState(1);
		if(act != null && act.getStatus() == 1) {
			fragment.mainHandler.removeMessages(2019);
			fragment.mainHandler.sendEmptyMessage(2019);
		}else if(act != null && act.getStatus() == 0) {
			Message msg = new Message();
			msg.what = 2018;
			msg.arg1 = act.getErrorCode();
			fragment.mainHandler.removeMessages(2018);
			fragment.mainHandler.sendMessage(msg);
		}else {
			fragment.mainHandler.removeMessages(2018);
			fragment.mainHandler.sendEmptyMessage(2018);
		}
	}

	/**
	 * Same flow as checkBindState1, but it queries with argument 2.
	 */
	public void checkBindState2(ViperUserCenterFragment fragment) {
		BindStateProtocol binder = new BindStateProtocol();
		Account act = binder.queryBindState(2);
		if(act != null && act.getStatus() == 1) {
			fragment.mainHandler.removeMessages(2019);
			fragment.mainHandler.sendEmptyMessage(2019);
		}else if(act != null && act.getStatus() == 0) {
			Message msg = new Message();
			msg.what = 2018;
			msg.arg1 = act.getErrorCode();
			fragment.mainHandler.removeMessages(2018);
			fragment.mainHandler.sendMessage(msg);
		}else {
			fragment.mainHandler.removeMessages(2018);
			fragment.mainHandler.sendEmptyMessage(2018);
		}
	}

	/**
	 * Same flow, but it queries with argument 3, and success posts 2017 instead of 2019.
	 */
	public void checkBindState3(ViperUserCenterFragment fragment) {
		BindStateProtocol binder = new BindStateProtocol();
		Account act = binder.queryBindState(3);
		if(act != null && act.getStatus() == 1) {
			fragment.mainHandler.removeMessages(2017);
			fragment.mainHandler.sendEmptyMessage(2017);
		}else if(act != null && act.getStatus() == 0) {
			Message msg = new Message();
			msg.what = 2018;
			msg.arg1 = act.getErrorCode();
			fragment.mainHandler.removeMessages(2018);
			fragment.mainHandler.sendMessage(msg);
		}else {
			fragment.mainHandler.removeMessages(2018);
			fragment.mainHandler.sendEmptyMessage(2018);
		}
	}

	
	/**
	 * The branch depends on fromType. For any type other than TYPE_SECOND and TYPE_THIRD, it first
	 * tries to unbind the mobile number and stops after a toast if that succeeds. TYPE_THIRD opens
	 * BindMobileChangeActivity directly. TYPE_SECOND, and a failed unbind, both go on to request a
	 * verification code.
	 */
	private void handleMobileVerify(ViperUserCenterFragment fragment, int fromType) {
		String token = "";
		if (fromType != RegBaseFragment.TYPE_SECOND && fromType != RegBaseFragment.TYPE_THIRD) {
			UnbindMobileRequest request = new UnbindMobileRequest();
			OperationResult result = request.unbindMobile(fragment.userInfo.getMobile(), null);
			if (OperationResult.isSuccess(result)) {
				ToastUtils.show(fragment.getContext(), "解绑成功");
				fragment.dismissProgressDialog();
				return;
			}
			// unbinding failed: go on and send a verification code (type 4)
		} else if (fromType == RegBaseFragment.TYPE_THIRD) {
			Bundle args = new Bundle();
			args.putString(RegBaseFragment.REG_MOBILE, fragment.userInfo.getMobile());
			// The token is still the empty string here, because no code has been requested on this
			// path.
			args.putString(RegBaseFragment.REG_BY_MOBILE_CODE, token);
			args.putInt(RegBaseFragment.FROM_TYPE, fromType);
			Intent it = new Intent(fragment.getContext(), BindMobileChangeActivity.class);
			it.putExtras(args);
			fragment.startActivity(it);
			fragment.dismissProgressDialog();
			return;
		}

		// For example, TYPE_SECOND gives code type 7, and a TYPE_FIRST request whose unbind failed
		// gives 4.
		int sendcode_type = fromType == RegBaseFragment.TYPE_SECOND ? 7 : 4;
		Account act = new MobileCodeApi().sendCode(fragment.userInfo.getMobile(), sendcode_type);
		// Status 1 counts as accepted, and so does status 0 with error 101. Only status 1 opens
		// the code-entry screen. The 101 case does nothing further here.
		if (act != null && (act.getStatus() == 1 || act.getStatus() == 0 && act.getErrorCode() == 101)) {
			if (act.getStatus() == 1) {
				// The token returned by sendCode is passed to RegByMobileCodeActivity together
				// with the mobile number and fromType.
				token = act.getToken();
				Bundle args = new Bundle();
				args.putString(RegBaseFragment.REG_BY_MOBILE_CODE, token);
				args.putString(RegBaseFragment.REG_MOBILE, fragment.userInfo.getMobile());
				args.putInt(RegBaseFragment.FROM_TYPE, fromType);
				Intent it = new Intent(fragment.getContext(), RegByMobileCodeActivity.class);
				it.putExtras(args);
				fragment.startActivity(it);
				fragment.dismissProgressDialog();
			}
		} else if (act != null && act.getStatus() == 0) {
			// Error 20015 posts 2015 with its text. Any other error posts 2014 only when the
			// server message is empty, so a non-empty server message posts nothing.
			if (act.getErrorCode() == 20015) {
				fragment.mainHandler.obtainMessage(2015, "您今天的验证次数用光了，请明天重试").sendToTarget();
			} else if (TextUtils.isEmpty(act.getErrorMessage())) {
				fragment.mainHandler.obtainMessage(2014, "发送验证码失败，请稍后再试").sendToTarget();
			}
		} else {
			// A null response from sendCode is reported with 2014.
			fragment.mainHandler.obtainMessage(2014, "发送验证码失败，请稍后再试").sendToTarget();
		}
	}

	/**
	 * The Boolean in obj becomes "1" or "0" for the contact switch. The only result is a toast,
	 * with no UI message to mainHandler.
	 */
	public void updateContactStatus(Message msg, UserPrivateInfoResultInfo userInfo, ViperUserCenterFragment ucFragment) {
		UpdateUserInfoProtocol up = new UpdateUserInfoProtocol();
		UpdateUserInfo uui = new UpdateUserInfo();
		uui.setContactSwitch(((Boolean) msg.obj).booleanValue() ? "1" : "0");
		UpdateUserInfoProtocol.UpdateResponse response = up.updateExtraInfo(String.valueOf(userInfo.getUserId()), uui);
		if (response.status == 1) {
			showToast(true, "修改联系状态成功");
		} else {
			if (response.error != null) {
				showToast(false, "修改联系状态失败:" + response.error);
			} else {
				showToast(false, "修改联系状态失败");
			}
		}
	}

	/**
	 * obj is a ready-built UpdateUserInfo that is sent unchanged. On success the same object is
	 * posted as 2016 so the UI can apply it.
	 */
	public void updateContactWay(Message msg, UserPrivateInfoResultInfo userInfo, ViperUserCenterFragment ucFragment) {
		UpdateUserInfoProtocol up = new UpdateUserInfoProtocol();
		UpdateUserInfo uui = (UpdateUserInfo) msg.obj;
		UpdateUserInfoProtocol.UpdateResponse response = up.updateExtraInfo(String.valueOf(userInfo.getUserId()), uui);
		if (response.status == 1) {
			// update the ui
			Message m = Message.obtain();
			m.what = 2016;
			m.obj = uui;
			ucFragment.mainHandler.sendMessage(m);
			showToast(true, "修改联系方式成功");
		} else {
			if (response.error != null)
				showToast(false, "修改联系方式失败：" + response.error);
			else
				showToast(false, "修改联系方式失败");
		}
	}

	/**
	 * The Integer in obj is sent as its decimal string, but the UI message 2011 carries the
	 * integer itself.
	 */
	public void updateEmotionStatus(Message msg, UserPrivateInfoResultInfo userInfo, ViperUserCenterFragment ucFragment) {
		UpdateUserInfoProtocol up = new UpdateUserInfoProtocol();
		UpdateUserInfo uui = new UpdateUserInfo();
		int emotion = (Integer) msg.obj;
		uui.setEmotion(String.valueOf(emotion));
		UpdateUserInfoProtocol.UpdateResponse response = up.updateExtraInfo(String.valueOf(userInfo.getUserId()), uui);
		if (response.status == 1) {
			// update the ui
			Message m = Message.obtain();
			m.what = 2011;
			m.obj = emotion;
			ucFragment.mainHandler.sendMessage(m);

			showToast(true, "修改感情状态成功");
		} else {
			if (response.error != null) {
				showToast(false, "修改感情状态失败：" + response.error);
			} else {
				showToast(false, "修改感情状态失败");
			}
		}
	}

	/**
	 * The constellation is derived from the birthday string by UserBirthdayUtils and sent as a
	 * string, along with the birthday and the current nickname. Success posts 2010 with the
	 * birthday.
	 */
	public void updateBirthday(Message msg, UserPrivateInfoResultInfo userInfo, ViperUserCenterFragment ucFragment) {
		UpdateUserInfoProtocol up = new UpdateUserInfoProtocol();
		UpdateUserInfo uui = new UpdateUserInfo();
		String birthday = (String) msg.obj;
		uui.setBirthday(birthday);
		uui.setNickname(userInfo.getNickname());
		uui.setConstellation(String.valueOf(UserBirthdayUtils.getConstellationFromBirthday(birthday)));
		UpdateUserInfoProtocol.UpdateResponse response = up.updateExtraInfo(String.valueOf(userInfo.getUserId()), uui);
		if (response.status == 1) {
			// update the ui
			Message m = Message.obtain();
			m.what = 2010;
			m.obj = birthday;
			ucFragment.mainHandler.sendMessage(m);

			showToast(true, "修改生日成功");
		} else {
			if (response.error != null) {
				showToast(false, "修改生日失败:" + response.error);
			} else {
				showToast(false, "修改生日失败");
			}
		}
	}

	public void updateRegion(Message msg, UserPrivateInfoResultInfo userInfo, ViperUserCenterFragment ucFragment) {
		UpdateUserInfoProtocol up = new UpdateUserInfoProtocol();
		UpdateUserInfo uui = new UpdateUserInfo();
		// Index 0 is the province and index 1 is the city, and any further elements are ignored.
		// For example, ["A","B"] sets both. An empty array sends only the nickname through
		// updateProfile.
		String[] region = (String[]) msg.obj;
		if (region.length >= 1)
			uui.setProvince(region[0]);
		if (region.length >= 2)
			uui.setCity(region[1]);
		uui.setNickname(userInfo.getNickname());
		// Nickname, gender and region use updateProfile; the other fields use updateExtraInfo.
		UpdateUserInfoProtocol.UpdateResponse response = up.updateProfile(String.valueOf(userInfo.getUserId()), uui);

		if (response.status == 1) {
			// update the ui
			Message m = Message.obtain();
			m.what = 2009;
			m.obj = region;
			ucFragment.mainHandler.sendMessage(m);
			showToast(true, "修改地区成功");
		} else {
			if (response.error != null) {
				showToast(false, "修改地区失败:" + response.error);
			} else
				showToast(false, "修改地区失败");
		}
	}

	/**
	 * obj is a Bundle holding an int array under "locationId". For example, {11, 1101} sends
	 * hometown province "11" and city "1101". Success posts the array itself as 2012, and failure
	 * puts the response's string form in the toast.
	 */
	public void updateHometown(Message msg, UserPrivateInfoResultInfo userInfo, ViperUserCenterFragment ucFragment) {
		UpdateUserInfoProtocol up = new UpdateUserInfoProtocol();
		UpdateUserInfo uui = new UpdateUserInfo();
		Bundle bun = (Bundle) msg.obj;
		int[] locationId = bun.getIntArray("locationId");
		if (locationId.length >= 1)
			uui.setHometownProvince(String.valueOf(locationId[0]));
		if (locationId.length >= 2)
			uui.setHometownCity(String.valueOf(locationId[1]));

		UpdateUserInfoProtocol.UpdateResponse response = up.updateExtraInfo(String.valueOf(userInfo.getUserId()), uui);

		if (response.status == 1) {
			// update the ui 
			Message m = Message.obtain();
			m.what = 2012;
			m.obj = locationId;
			ucFragment.mainHandler.sendMessage(m);

			showToast(true, "修改家乡成功");
		} else {
			showToast(false, "修改家乡失败:" + response);
		}
	}

	/**
	 * The nickname goes through updateProfile. Error codes 20010 and 30710 each get their own
	 * toast, and every other failure gets a generic one.
	 */
	public void updateNickname(Message msg, UserPrivateInfoResultInfo userInfo, ViperUserCenterFragment ucFragment) {
		UpdateUserInfoProtocol up = new UpdateUserInfoProtocol();
		UpdateUserInfo uui = new UpdateUserInfo();
		String nickname = (String) msg.obj;
		uui.setNickname(nickname);
		UpdateUserInfoProtocol.UpdateResponse response = up.updateProfile(String.valueOf(userInfo.getUserId()), uui);

		if (response.status == 1) {
			// update the ui
			Message m = Message.obtain();
			m.what = 2008;
			m.obj = nickname; 
			ucFragment.mainHandler.sendMessage(m); 

			showToast(true, "修改昵称成功");
		} else {
			if (response.errorCode == 20010)
				showToast(false, "昵称字符超出范围");
			else if (response.errorCode == 30710)
				showToast(false, "用户名已存在");
			else
				showToast(false, "修改昵称失败"); 
		}
	}

	/**
	 * updateAvatar takes no arguments here. Success posts 2005. Every failure posts 2006 and then
	 * toasts the result's message, or the upload_image_fail resource when that message is empty.
	 */
	public void handleAvatarUpload(ViperUserCenterFragment ucFragment) {
		AvatarUpdater updater = new AvatarUpdater();
		AvatarUploadResult stats = updater.updateAvatar();
		if (stats.success) {
			ucFragment.mainHandler.sendEmptyMessage(2005);
		} else {
			if (!TextUtils.isEmpty(stats.message)) {
				ucFragment.mainHandler.sendEmptyMessage(2006);
				showToast(false, stats.message);
			} else {
				ucFragment.mainHandler.sendEmptyMessage(2006);
				showToastResId(false, R.string.upload_image_fail);
			}
		}
	}

	/**
	 * Builds user data from the account only when none is current. It then fetches the profile
	 * with the login id and token. A valid result posts 2001 with arg1 set to 1 for a silent
	 * request and 0 otherwise. Anything else posts 2002, whose obj may be null.
	 */
	public void loadUserInfoInBackground(ViperUserCenterFragment ucFragment, boolean requestSilently) {
		// 更新用户信息
		String tag = "vz-test";
		if (DebugLog.isDebug)
			DebugLog.debug(tag, "BackGroundHandler begin");

		if (UserDataUtil.getCurrentUserData() == null)
			UserDataUtil.buildUserDataFromAccount();

		UserInfo userInfo = UserVipHelper.getLoginInfo();
		UserPrivateInfoResultInfo resultInfo = new UserInfoFetcher2().fetchMyUserInfo(ucFragment.getContext(), userInfo.userId, userInfo.token);
		if (resultInfo != null && resultInfo.isValid()) {
			Message msg = new Message();
			msg.what = 2001;
			msg.arg1 = requestSilently ? 1 : 0;
			msg.obj = resultInfo;
			ucFragment.mainHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 2002;
			msg.obj = resultInfo;
			ucFragment.mainHandler.sendMessage(msg);
		}

		if (DebugLog.isDebug)
			DebugLog.debug(tag, "BackGroundHandler end");
	}

	/**
	 * Gender is sent through updateProfile with the current nickname. On success it is also stored
	 * in prefs, and 2007 is posted with the original string.
	 */
	public void updateGender(Message msg, UserPrivateInfoResultInfo userInfo, ViperUserCenterFragment ucFragment) { 
		UpdateUserInfoProtocol up = new UpdateUserInfoProtocol();
		UpdateUserInfo uui = new UpdateUserInfo();
		String gender = (String) msg.obj;
		uui.setGender(gender);
		uui.setNickname(userInfo.getNickname());
		UpdateUserInfoProtocol.UpdateResponse response = up.updateProfile(String.valueOf(userInfo.getUserId()), uui);

		if (response.status == 1) {
			try {
				// For example, "1" stores 1. A non-numeric gender skips the prefs write, but the
				// UI message and toast still follow.
				CommonSettingPrefs.getInstance().setUserSex(Integer.parseInt(gender));
			} catch (NumberFormatException e) {
				// a non-numeric gender is not cached locally
			}

			// update the ui
			Message m = Message.obtain();
			m.what = 2007;
			m.obj = gender;
			ucFragment.mainHandler.sendMessage(m);
			showToast(true, "修改性别成功");
		} else {
			if (response.error != null)
				showToast(false, "修改性别失败：" + response.error);
			else
				showToast(false, "修改性别失败");
		}
	}

	/**
	 * The fragment and its activity are looked up when the toast is requested, and the toast is
	 * dropped if either is gone. It is shown on the UI thread, with a success or failure icon
	 * chosen by isSuccess.
	 */
	public void showToast(final boolean isSuccess, final String text) {
        final ViperUserCenterFragment ucFragment = fragmentRef.get();
        final int iconToastBgResId = isSuccess ? R.drawable.common_toast_succeed : R.drawable.common_toast_fail;

        if (ucFragment == null) {
            return;
        }
        final Activity activity = ucFragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                CustomToast.showIconToast(ucFragment.getContext(), iconToastBgResId, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Same as showToast, but the text comes from a string resource id.
     */
    public void showToastResId(final boolean isSuccess, final int resId) {
        final ViperUserCenterFragment ucFragment = fragmentRef.get();
        final int iconToastBgResId = isSuccess ? R.drawable.common_toast_succeed : R.drawable.common_toast_fail;

        if (ucFragment == null) {
            return;
        }
        final Activity activity = ucFragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
				CustomToast.showIconToastById(ucFragment.getContext(), iconToastBgResId, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }


    
	/**
	 * Asks CheckPwdSetProtocol for the password-set status. It posts 2023 with the caller's
	 * msg.arg1 passed through as arg1 and the OperationResult as obj.
	 */
	private void requestUserInfo(ViperUserCenterFragment ucFragment, int from) {
		CheckPwdSetProtocol protocol = new CheckPwdSetProtocol();
		OperationResult result = protocol.requestPwdSetStatus();
		Message m = Message.obtain();
		m.what = 2023;
		m.arg1 = from;
		m.obj = result;

		ucFragment.mainHandler.sendMessage(m);
	}
}

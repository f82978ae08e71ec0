/*
 * Carries out profile-editing requests for a ModifyInfoActivityBase on whatever Looper it is
 * constructed with. Each request code from 3001 to 3018 that reaches handleMessage selects one
 * operation, which calls an account protocol, fetcher or updater and uses the result that call
 * returns directly, so that work runs on this handler's thread. Outcomes go back to the activity's
 * mUIHandler as 20xx messages, and text feedback goes through showToast or showToastRes, which
 * post to the activity's UI thread. The state shared across requests is the weak activity
 * reference plus the activity's mUserInfo and mUIHandler, which are read on each request. Many
 * operations call removeMessages before sending, so a newer result replaces an older one of the
 * same code that is still waiting in the UI queue.
 */
package com.zaltatro.android.useraccount;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.useraccount.app.RegByMobileCodeActivity;
import com.zaltatro.common.useraccount.entity.AvatarUploadResult;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.login.AvatarUpdater;
import com.zaltatro.common.useraccount.login.BindStateProtocol;
import com.zaltatro.common.useraccount.login.CheckPwdSetProtocol;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.login.UpdateUserInfoProtocol;
import com.zaltatro.common.useraccount.login.UserInfoFetcher2;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.BitmapFileUtils;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class ModifyInfoHandler extends Handler {

    /**
     * Held weakly so that a queued request does not keep a closed activity reachable.
     * handleMessage, showToast and showToastRes each re-read it and stop when it has been cleared.
     */
    WeakReference<ModifyInfoActivityBase> activityRef;

    /**
     * The looper passed here decides which thread runs every network call below, and the activity
     * is kept only through the weak reference.
     */
    public ModifyInfoHandler(Looper looper, ModifyInfoActivityBase activity) {
        super(looper);
        activityRef = new WeakReference<ModifyInfoActivityBase>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // A cleared reference drops the message before any work starts, so no request is sent for
        // a screen that no longer exists.
        final ModifyInfoActivityBase activity = activityRef.get();
        if (activity == null) {
            return;
        }

        switch (msg.what) {
            /** 加载用户信息 */
            case 3004:

                boolean needUpdateUI = false;

                // Only a Boolean true turns the UI refresh on. A null or any other object leaves
                // it false, and loadUserInfo then reports it as arg1 0 on the 2001 reply.
                if (msg.obj instanceof Boolean) {
                    if (((Boolean) msg.obj).booleanValue()) {
                        needUpdateUI = true;
                    }
                }
                loadUserInfo(activity, needUpdateUI);
                break;
            /** 上传头像 */
            case 3005:
                handleAvatarUploadResult(activity);
                break;
            // Each update case relies on its helper's cast of msg.obj, so the sender must attach
            // the payload type that helper expects.
            case 3003:
                updateNickName(msg, activity.mUserInfo, activity);
                break;
            case 3001:
                updateGender(msg, activity.mUserInfo, activity);
                break;
            case 3002:
                updateRegion(msg, activity.mUserInfo, activity);
                break;
            case 3006:
                updateBirthday(msg, activity.mUserInfo, activity);
                break;
            case 3007:
                updateEmotionStatus(msg, activity.mUserInfo, activity);
                break;
            case 3008:
                updateHometown(msg, activity.mUserInfo, activity);
                break;
            case 3009:
                updateContactWay(msg, activity.mUserInfo, activity);
                break;
            case 3010:
                updateContactStatus(msg, activity.mUserInfo, activity);
                break;

            case 3011:
                // Without an Integer payload the request counts as TYPE_FIRST, which
                // requestSmsCode turns into message type 4.
                int fromType = RegBaseFragment.TYPE_FIRST;
                if (msg.obj instanceof Integer) {
                    fromType = ((Integer) msg.obj).intValue();
                }
                requestSmsCode(activity, fromType);
                break;
            case 3012:
                //	检查qq绑定状态（检查有无异常）
                checkQqBinding(activity);
                break;
            case 3013:
                //	检查email绑定状态（检查有无异常）
                checkEmailBinding(activity);
                break;
            case 3014:
                //	检查mobile绑定状态（检查有无异常）
                checkMobileBinding(activity);
                break;
            case 3015: {
                // 更新缓存头像
                final Bitmap bitmap = (Bitmap) msg.obj;
                // A null bitmap skips the whole block, so nothing is cached and no event is
                // posted.
                if (bitmap != null) {
                    final String userId = activity.mUserInfo.getUserIdString();
                    CommonSettingPrefs.getInstance().cacheUserImage(userId);

                    if (!FileUtils.exists(CameraUtils.IMAGE_DIR)) {
                        FileUtils.createDirectory(CameraUtils.IMAGE_DIR);
                    }
                    BitmapFileUtils.saveBitmapAsPng(activity, bitmap,
                            CommonSettingPrefs.getInstance().buildImageSavePath(userId));
                    // The UserAccountInfo(1) event goes out only after the save call has returned,
                    // and only when a bitmap was given.
                    EventBus.getDefault().post(new UserAccountInfo(1));
                }
            }
            break;
            case 3016: {
                UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
                UpdateUserInfo userInfo = new UpdateUserInfo();
                // The job picked on the job page, sent as the occupation.
                String nickname = (String) msg.obj;
                userInfo.setOccupation(nickname);
                userInfo.setSecret(activity.mUserInfo.isFromNavigation());
                UpdateUserInfoProtocol.UpdateResponse response = protocol.updateExtraInfo(
                        String.valueOf(activity.mUserInfo.getUserId()), userInfo);

                // Status 1 is the only success. The chosen value goes back as the 2021 payload,
                // and any other status sends a bare 2022.
                if (response.status == 1) {
                    Message msg2 = Message.obtain();
                    msg2.obj = nickname;
                    msg2.what = 2021;
                    activity.mUIHandler.removeMessages(2021);
                    activity.mUIHandler.sendMessage(msg2);

                } else {
                    activity.mUIHandler.removeMessages(2022);
                    activity.mUIHandler.sendEmptyMessage(2022);
                }
            }
            break;
            case 3017:
                // The caller's arg1 is passed through unchanged and returns as arg1 of the 2023
                // reply, letting the receiver match the result to its request.
                loadSettings(activity, msg.arg1);
                break;
            case 3018://登录状态的通知
                notifyLoginState(activity);
                break;
        }
    }

    /**
     * 刷新会员信息，并把结果通知界面
     *
     * @param activity 上下文
     */
    private void notifyLoginState(final ModifyInfoActivityBase activity) {
        // A true refresh result sends 2024 and a false one sends 2025; neither message carries any
        // data.
        boolean success = ViperVipInfoUtils.refreshVipInfo();
        if (success) {
            activity.mUIHandler.removeMessages(2024);
            activity.mUIHandler.sendEmptyMessage(2024);
        } else {
            activity.mUIHandler.removeMessages(2025);
            activity.mUIHandler.sendEmptyMessage(2025);
        }
    }

    /**
     * 检查手机绑定状态（检查有无异常）
     */
    public void checkMobileBinding(final ModifyInfoActivityBase activity) {
        // The argument selects which binding is queried: 1 here, 2 in checkEmailBinding and 3 in
        // checkQqBinding.
        Account account = new BindStateProtocol().queryBindState(1);
        // There are three outcomes. Status 1 sends 2019, and status 0 sends 2018 with the server
        // error code in arg1. A null account or any other status sends 2018 with arg1 left at 0.
        if (account != null && account.getStatus() == 1) {
            activity.mUIHandler.removeMessages(2019);
            activity.mUIHandler.sendEmptyMessage(2019);

        } else if (account != null && account.getStatus() == 0) {

            Message msg = new Message();
            msg.what = 2018;
            msg.arg1 = account.getErrorCode();
            activity.mUIHandler.removeMessages(2018);
            activity.mUIHandler.sendMessage(msg);
        } else {
            activity.mUIHandler.removeMessages(2018);
            activity.mUIHandler.sendEmptyMessage(2018);
        }
    }

    /**
     * 检查邮箱绑定状态（检查有无异常）
     */
    public void checkEmailBinding(final ModifyInfoActivityBase activity) {
        // Uses the same three-way mapping as checkMobileBinding, with 2 as the query argument and
        // the same 2019 and 2018 codes.
        Account account = new BindStateProtocol().queryBindState(2);
        if (account != null && account.getStatus() == 1) {
            activity.mUIHandler.removeMessages(2019);
            activity.mUIHandler.sendEmptyMessage(2019);

        } else if (account != null && account.getStatus() == 0) {
            Message msg = new Message();
            msg.what = 2018;
            msg.arg1 = account.getErrorCode();
            activity.mUIHandler.removeMessages(2018);
            activity.mUIHandler.sendMessage(msg);
        } else {
            activity.mUIHandler.removeMessages(2018);
            activity.mUIHandler.sendEmptyMessage(2018);
        }
    }

    /**
     * 检查qq绑定状态（检查有无异常）
     */
    public void checkQqBinding(final ModifyInfoActivityBase activity) {
        Account account = new BindStateProtocol().queryBindState(3);
        // Unlike the mobile and email checks, status 1 here sends 2017 rather than 2019; the
        // failure cases share code 2018.
        if (account != null && account.getStatus() == 1) {
            activity.mUIHandler.removeMessages(2017);
            activity.mUIHandler.sendEmptyMessage(2017);

        } else if (account != null && account.getStatus() == 0) {

            Message msg = new Message();
            msg.what = 2018;
            msg.arg1 = account.getErrorCode();
            activity.mUIHandler.removeMessages(2018);
            activity.mUIHandler.sendMessage(msg);
        } else {
            activity.mUIHandler.removeMessages(2018);
            activity.mUIHandler.sendEmptyMessage(2018);
        }
    }


    /**
     * Asks for a verification code for the user's mobile number. When the server accepts, it opens
     * RegByMobileCodeActivity with the returned token, the number and fromType. A fromType of
     * TYPE_SECOND selects message type 7 and any other value selects 4; for example, a 3011 with
     * no Integer payload sends type 4.
     */
    private void requestSmsCode(final ModifyInfoActivityBase activity, int fromType) {
        // 发送验证码接口
        int msgType = 4;
        if (fromType == RegBaseFragment.TYPE_SECOND) {
            msgType = 7;
        }
        Account account = new MobileCodeApi().sendCode(activity.mUserInfo.getMobile(), msgType);
        // Status 1, or status 0 with error 101, enters this branch, but only status 1 acts. For
        // 101 no screen is opened, the progress dialog is not dismissed and nothing is sent to the
        // UI.
        if (account != null &&
                (account.getStatus() == 1 ||
                        (account.getStatus() == 0 &&
                                account.getErrorCode() == 101))) {
            if (account.getStatus() == 1) {
                String token = account.getVerifyToken();
                Bundle bundle = new Bundle();
                bundle.putString(RegBaseFragment.REG_BY_MOBILE_CODE, token);
                bundle.putString(RegBaseFragment.REG_MOBILE, activity.mUserInfo.getMobile());
                bundle.putInt(RegBaseFragment.FROM_TYPE, fromType);
                Intent intent = new Intent(activity, RegByMobileCodeActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // 停止转菊花
                activity.dismissProgressDialog();
            }
        } else if (account != null && account.getStatus() == 0) {
            // Error 20015 gets its own code, 2015, with a fixed text. Every other status-0 error
            // is reported as 2014.
            if (account != null && account.getErrorCode() == 20015) {
                // 提示用户（今天的验证次数用光了，请明天重试）
                activity.mUIHandler
                        .obtainMessage(2015,
                                "您今天的验证次数用光了，请明天重试")
                        .sendToTarget();
            } else {
                // A 2014 carries the server's own message, or a default text when it gave none.
                if (TextUtils.isEmpty(account.getErrorMessage())) {
                    activity.mUIHandler
                            .obtainMessage(2014,
                                    "发送验证码失败，请稍后再试")
                            .sendToTarget();
                } else {
                    activity.mUIHandler
                            .obtainMessage(2014, account.getErrorMessage())
                            .sendToTarget();
                }

            }
        } else {
            // A null account, or a status other than 0 or 1, ends here with the default 2014 text.
            activity.mUIHandler
                    .obtainMessage(2014,
                            "发送验证码失败，请稍后再试").sendToTarget();
        }
    }

    /**
     * msg.obj must be a Boolean: true is sent as "1" and false as "0". The outcome is reported
     * only by a toast, since this update sends no message to mUIHandler.
     */
    public void updateContactStatus(Message msg, UserPrivateInfoResultInfo userInfo,
                                    final ModifyInfoActivityBase activity) {
        UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
        UpdateUserInfo userInfo2 = new UpdateUserInfo();
        userInfo2.setContactStatus(((Boolean) msg.obj).booleanValue() ? "1" : "0");
        UpdateUserInfoProtocol.UpdateResponse response = protocol.updateExtraInfo(
                String.valueOf(userInfo.getUserId()), userInfo2);

        if (response.status == 1) {
            showToast(true, "修改联系状态成功");
        } else {
            // On failure the server's data field, when present, is appended to the toast text;
            // otherwise the plain failure text is shown.
            if (response.data != null) {
                showToast(false, "修改联系状态失败:" + response.data);
            } else {
                showToast(false, "修改联系状态失败");
            }
        }
    }

    /**
     * msg.obj is an UpdateUserInfo that is already built and is sent as it is. On success the same
     * object goes back to the UI as the 2016 payload.
     */
    public void updateContactWay(Message msg, UserPrivateInfoResultInfo userInfo,
                                 final ModifyInfoActivityBase activity) {
        UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
        UpdateUserInfo userInfo2 = (UpdateUserInfo) msg.obj;
        UpdateUserInfoProtocol.UpdateResponse response = protocol.updateExtraInfo(
                String.valueOf(userInfo.getUserId()), userInfo2);

        if (response.status == 1) {
            Message msg2 = Message.obtain();
            msg2.what = 2016;
            msg2.obj = userInfo2;
            activity.mUIHandler.sendMessage(msg2);
            showToast(true, "修改联系方式成功");
        } else {
            if (response.data != null) {
                showToast(false, "修改联系方式失败：" + response.data);
            } else {
                showToast(false, "修改联系方式失败");
            }
        }
    }

    /**
     * msg.obj must be an Integer id. It is sent as its decimal string, so 3 becomes "3", and is
     * returned unchanged as the 2011 payload.
     */
    public void updateEmotionStatus(Message msg, UserPrivateInfoResultInfo userInfo,
                                    final ModifyInfoActivityBase activity) {
        UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
        UpdateUserInfo userInfo2 = new UpdateUserInfo();

        int id = ((Integer) msg.obj).intValue();
        userInfo2.setEmotionStatus(String.valueOf(id));

        UpdateUserInfoProtocol.UpdateResponse response = protocol.updateExtraInfo(
                String.valueOf(userInfo.getUserId()), userInfo2);

        if (response.status == 1) {
            Message msg2 = Message.obtain();
            msg2.what = 2011;
            msg2.obj = id;
            activity.mUIHandler.sendMessage(msg2);
            showToast(true, "修改感情状态成功");
        } else {
            if (response.data != null) {
                showToast(false, "修改感情状态失败：" + response.data);
            } else {
                showToast(false, "修改感情状态失败");
            }
        }
    }

    /**
     * The constellation is derived from the same date string by UserBirthdayUtils and sent in the
     * same request as the birthday. On success the date string returns as the 2010 payload.
     */
    public void updateBirthday(Message msg, UserPrivateInfoResultInfo userInfo,
                               final ModifyInfoActivityBase activity) {
        UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
        UpdateUserInfo userInfo2 = new UpdateUserInfo();
        String date = (String) msg.obj;
        userInfo2.setBirthday(date);
        userInfo2.setSecret(userInfo.isFromNavigation());
        userInfo2.setConstellation(String.valueOf(
                UserBirthdayUtils.getConstellationFromBirthday(date)));

        UpdateUserInfoProtocol.UpdateResponse response = protocol.updateExtraInfo(
                String.valueOf(userInfo.getUserId()), userInfo2);

        if (response.status == 1) {
            Message msg2 = Message.obtain();
            msg2.what = 2010;
            msg2.obj = date;
            activity.mUIHandler.sendMessage(msg2);
            showToast(true, "修改生日成功");
        } else {
            if (response.data != null) {
                showToast(false, "修改生日失败:" + response.data);
            } else {
                showToast(false, "修改生日失败");
            }
        }
    }

    /**
     * msg.obj is a String array read as province, then city. One element sets only the province,
     * two or more set both, and extra elements are ignored, so {"P","C","X"} sends P and C. An
     * empty array sends only the secret flag. Unlike the extra-info fields, this goes through
     * updateProfile.
     */
    public void updateRegion(Message msg, UserPrivateInfoResultInfo userInfo,
                             final ModifyInfoActivityBase activity) {
        UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
        UpdateUserInfo userInfo2 = new UpdateUserInfo();
        String[] locations = (String[]) msg.obj;

        if (locations.length >= 1) {
            userInfo2.setProvince(locations[0]);
        }
        if (locations.length >= 2) {
            userInfo2.setCity(locations[1]);
        }
        userInfo2.setSecret(userInfo.isFromNavigation());

        UpdateUserInfoProtocol.UpdateResponse response = protocol.updateProfile(
                String.valueOf(userInfo.getUserId()), userInfo2);

        if (response.status == 1) {
            Message msg2 = Message.obtain();
            msg2.what = 2009;
            msg2.obj = locations;
            activity.mUIHandler.sendMessage(msg2);
            showToast(true, "修改地区成功");
        } else {
            if (response.data != null) {
                showToast(false, "修改地区失败:" + response.data);
            } else {
                showToast(false, "修改地区失败");
            }
        }
    }

    /**
     * msg.obj is a Bundle whose int array under "locationId" holds the hometown province id and
     * then the city id, each sent as a decimal string. For example, {11, 1101} sends "11" and
     * "1101", and on success the array returns as the 2012 payload.
     */
    public void updateHometown(Message msg, UserPrivateInfoResultInfo userInfo,
                               final ModifyInfoActivityBase activity) {
        UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
        UpdateUserInfo userInfo2 = new UpdateUserInfo();
        Bundle bundle = (Bundle) msg.obj;
        int[] hometown = bundle.getIntArray("locationId");

        if (hometown.length >= 1) {
            userInfo2.setHometownProvince(String.valueOf(hometown[0]));
        }
        if (hometown.length >= 2) {
            userInfo2.setHometownCity(String.valueOf(hometown[1]));
        }

        UpdateUserInfoProtocol.UpdateResponse response = protocol.updateExtraInfo(
                String.valueOf(userInfo.getUserId()), userInfo2);

        if (response.status == 1) {
            Message msg2 = Message.obtain();
            msg2.what = 2012;
            msg2.obj = hometown;
            activity.mUIHandler.sendMessage(msg2);
            showToast(true, "修改家乡成功");
        } else {
            // This failure text appends the response object's own string form, not its data field
            // as the other updates do.
            showToast(false, "修改家乡失败:" + response);
        }
    }

    /**
     * The nickname goes through updateProfile. Errors 20010 and 30710 get dedicated toasts and
     * every other failure gets the generic one; only success sends 2008 with the new name.
     */
    public void updateNickName(Message msg, UserPrivateInfoResultInfo userInfo,
                               final ModifyInfoActivityBase activity) {
        UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
        UpdateUserInfo userInfo2 = new UpdateUserInfo();
        String nickname = (String) msg.obj;
        userInfo2.setNickname(nickname);

        UpdateUserInfoProtocol.UpdateResponse response = protocol.updateProfile(
                String.valueOf(userInfo.getUserId()), userInfo2);

        if (response.status == 1) {
            Message msg2 = Message.obtain();
            msg2.what = 2008;
            msg2.obj = nickname;
            activity.mUIHandler.sendMessage(msg2);
            showToast(true, "修改昵称成功");
        } else if (response.errorCode == 20010)
        {
            showToast(false, "昵称字符超出范围");
        } else if (response.errorCode == 30710)//用户名已存在
        {
            showToast(false, "用户名已存在");
        } else {
            showToast(false, "修改昵称失败");
        }
    }

    /**
     * Success sends a bare 2005. Failure sends 2006 and toasts the server's message or, when that
     * message is empty, the upload_image_fail string.
     */
    public void handleAvatarUploadResult(final ModifyInfoActivityBase activity) {
        AvatarUploadResult result = new AvatarUpdater().updateAvatar();
        if (result.success) {
            activity.mUIHandler.sendEmptyMessage(2005);
        } else {
            if (!TextUtils.isEmpty(result.message)) {
                activity.mUIHandler.sendEmptyMessage(2006);
                showToast(false, result.message);
            } else {
                activity.mUIHandler.sendEmptyMessage(2006);
                showToastRes(false, R.string.upload_image_fail);
            }
        }
    }

    /**
     * Builds user data from the account when none is current, then fetches the private profile
     * using the login user's id and token. Success sends 2001 with the result and arg1 set to 1 or
     * 0 for needUpdateUI. Any other outcome, including a null result, sends 2002 with the result
     * as obj.
     */
    public void loadUserInfo(final ModifyInfoActivityBase activity, boolean needUpdateUI) {

        if (DebugLog.isDebug) {
            DebugLog.log("vz-test","BackGroundHandler begin");
        }

        if (UserDataUtil.getCurrentUserData() == null) {
            UserDataUtil.buildUserDataFromAccount();
        }
        UserInfo userInfo = UserVipHelper.getLoginInfo();
        UserInfoFetcher2 userInfoFetcher = new UserInfoFetcher2();
        UserPrivateInfoResultInfo result = userInfoFetcher.fetchMyUserInfo(activity,
                userInfo.userId, userInfo.token);

        if (result != null && result.isSuccess()) {
            Message msg2 = new Message();
            msg2.what = 2001;
            msg2.arg1 = needUpdateUI ? 1 : 0;
            msg2.obj = result;
            activity.mUIHandler.sendMessage(msg2);
        } else {
            Message msg2 = new Message();
            msg2.what = 2002;
            msg2.obj = result;
            activity.mUIHandler.sendMessage(msg2);
        }

        if (DebugLog.isDebug) {
            DebugLog.log("vz-test","BackGroundHandler end");
        }
    }

    public void updateGender(Message msg, UserPrivateInfoResultInfo userInfo,
                             final ModifyInfoActivityBase activity) {
        UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
        UpdateUserInfo userInfo2 = new UpdateUserInfo();
        String gender = (String) msg.obj;
        userInfo2.setGender(gender);
        userInfo2.setSecret(userInfo.isFromNavigation());

        UpdateUserInfoProtocol.UpdateResponse response = protocol.updateProfile(
                String.valueOf(userInfo.getUserId()), userInfo2);

        if (response.status == 1) {
            // 更新设置中的性别
            int sex;
            // The stored sex in the settings changes only when gender parses as an int. A value
            // that is not a number skips that step silently, while 2007 and the success toast are
            // still sent.
            try {
                sex = Integer.parseInt(gender);
                CommonSettingPrefs.getInstance().setUserSex(sex);
            } catch (NumberFormatException e) {
            }

            Message msg2 = Message.obtain();
            msg2.what = 2007;
            msg2.obj = gender;
            activity.mUIHandler.sendMessage(msg2);
            showToast(true, "修改性别成功");
        } else {
            if (response.data != null) {
                showToast(false, "修改性别失败：" + response.data);
            } else {
                showToast(false, "修改性别失败");
            }
        }
    }

    /**
     * Chooses the success or fail icon, then posts the toast to the activity's UI thread, because
     * this handler may run on another looper. Nothing is shown once the activity has been
     * collected.
     */
    public void showToast(final boolean success, final String msg) {
        final ModifyInfoActivityBase activity = activityRef.get();
        final int resId = success ? R.drawable.common_toast_succeed :
                R.drawable.common_toast_fail;
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CustomToast.showIconToast(activity, resId, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works like showToast, except that the text is given as a string resource id instead of a
     * String.
     */
    public void showToastRes(final boolean success, final int msgId) {
        final ModifyInfoActivityBase activity = activityRef.get();
        int resId = success ? R.drawable.common_toast_succeed : R.drawable.common_toast_fail;
        if (activity == null)
            return;

        final int imgId = resId;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CustomToast.showIconToastById(activity, imgId, msgId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 执行读取网络方面的设置项
     */
    private void loadSettings(ModifyInfoActivityBase activity, int from) {
        //查询密码设置状态
        OperationResult regResult = new CheckPwdSetProtocol().requestPwdSetStatus();
        // The password-status result is passed as obj even when it is null, and arg1 carries the
        // caller's from value unchanged.
        Message msg = Message.obtain();
        msg.what = 2023;
        msg.arg1 = from;
        msg.obj = regResult;
        activity.mUIHandler.sendMessage(msg);
    }

}

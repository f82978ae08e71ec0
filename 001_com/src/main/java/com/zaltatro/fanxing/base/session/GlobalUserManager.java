/*
 * Static helpers around the logged-in user: IDs and the token are read through UserVipHelper, and
 * the profile is cached there as an FxUserInfoEntity. tryLogin logs in through UserManager2 when
 * the Kugou and Fanxing IDs are not both positive, or refetches the profile when logged in but the
 * cached user ID is missing; the shared isLoggingIn flag keeps one such attempt running at a time.
 * refreshUserInfo fetches the profile, checks that it belongs to the current account, caches it
 * and dispatches change notifications. updateThirdPlatformUserInfo pushes a third-party nickname
 * and avatar to the server, downloading and uploading the avatar before ending in refreshUserInfo,
 * which reports to the caller's callback.
 */
package com.zaltatro.fanxing.base.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.callback.CallbackHolder;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.service.connection.MessageUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.entity.LoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.SealUserEvent;
import com.zaltatro.fanxing.base.entity.StopServiceEvent;
import com.zaltatro.fanxing.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.pro.http.ErrorCodes;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.imp.UpdateProfileProtocol;
import com.zaltatro.fanxing.pro.imp.SGetUserInfo;
import com.zaltatro.fanxing.pro.imp.UserInfoFetcher;
import com.zaltatro.fanxing.pro.imp.picture.FxPictureUploadEntity;
import com.zaltatro.fanxing.pro.imp.picture.PictureUploader;
import com.zaltatro.fanxing.user.UserManager2;
import com.zaltatro.fanxing.util.NumberUtil;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

/**
 * 提供全局用户登录，缓存，管理等功能的类
 */
public class GlobalUserManager {

    /**
     * Set before an asynchronous login or refresh starts and cleared in its callback. While it is
     * true, tryLogin's not-logged-in branch runs the caller's callback without starting a login,
     * and the refresh branch returns without running it.
     */
    public static boolean isLoggingIn = false;

    public static boolean isLoggedIn() {

        // Both IDs must be positive; getFanxingId maps any non-positive stored value to -1, so a
        // cleared Fanxing ID alone makes this false.
        return getKugouId() > 0 && getFanxingId() > 0;
    }

    public static long getKugouId() {
        return UserVipHelper.getLoginUserId();
    }

    public static long getFanxingId() {
        long fanxingId = UserVipHelper.getLong14();
        return fanxingId > 0 ? fanxingId : -1;
    }

    public static String getKugouToken() {
        String token = UserVipHelper.getTokenOrCloud();
        // A null token becomes an empty string, which tryLogin treats as a missing token.
        return token != null ? token : "";
    }

    public static FxUserInfoEntity getCurrentUserInfo() {
        FxUserInfoEntity userInfoEntity=UserVipHelper.getFxUserInfo();
        // Returns an empty instance instead of null, so callers can read fields directly.
        return userInfoEntity==null?FxUserInfoEntity.newEmptyInstance():userInfoEntity;
    }

    public static boolean hasValidUserId() {

        FxUserInfoEntity mUserInfo = GlobalUserManager.getCurrentUserInfo();
        if (mUserInfo == null) {
            return false;
        }
        // Only a cached profile with a positive userId counts; the empty instance used before any
        // fetch is expected to fail this.
        if (mUserInfo.userId > 0) {
            return true;
        }
        return false;

    }

    public static void clearUserInfo() {
        // Zeroing the Fanxing ID makes isLoggedIn false even while the Kugou account stays signed
        // in.
        UserVipHelper.setLong14(0);
        UserVipHelper.setFxUserInfo(FxUserInfoEntity.newEmptyInstance());
        CallbackHolder.dispatchEvent(GlobalUserManager.class.getCanonicalName(), "notifyUserInfoChanged");
    }


    /**
     * The callback gets true only after a matching profile is cached; it gets false when not
     * logged in, when the response is for a different Kugou ID, on any failure, and when starting
     * the fetch throws.
     */
    public static void refreshUserInfo(final Context context, final boolean showLoginPrompt, final UserManager2.LoginCallback mLoginCallback) {
        try {
            if (!isLoggedIn()) {
                if (mLoginCallback != null) {
                    mLoginCallback.onLoginResult(false);
                }
                return;
            }
            UserInfoFetcher userInfoFetcher = new UserInfoFetcher(context);
            userInfoFetcher.fetch(CommonSettingPrefs.getInstance().getUserId(), 0, 0, new UserInfoFetcher.Callback() {
                @Override
                public void onSuccess(SGetUserInfo data) {
                    // A response for another account, for example after the user switched accounts
                    // while the request was in flight, is discarded instead of overwriting the
                    // cache.
                    if (getKugouId() == data.getKugouId()) {//判断是否为同一用户
                        // 上报：用户成功获取信息
                        FanxingStatistics.report(KGCommonApplication.getContext(), "fx_update_info");
                        if (DebugLog.DEBUG) {
                            DebugLog.info("GlobalUser", "updateUserInfo success");
                        }

                        FxUserInfoEntity entity = FxUserInfoEntity.newEmptyInstance();
                        entity.userId = data.getUserId();
                        entity.kugouId = data.getKugouId();
                        // The user name comes from the local account rather than the response, the
                        // same logo fills both logo fields, and liveTimes is always empty.
                        entity.userName = UserVipHelper.getUserName();
                        entity.nickName = data.getNickName();
                        entity.userLogo = data.getUserLogo();
                        entity.userLogoM6 = data.getUserLogo();
                        entity.sex = data.getSex();
                        entity.coin = data.getCoin();
                        entity.constellation = data.getConstellation();
                        entity.roomId = data.getRoomId();
                        entity.liveTimes = "";
                        entity.starLevel = data.getStarLevel();
                        entity.richLevel = data.getRichLevel();
                        entity.followCount = data.getFollowCount();
                        entity.fansCount = data.getFansCount();
                        entity.messageCount = data.getMessageCount();
                        entity.location = data.getLocation();
                        entity.status = data.getStatus();
                        entity.vip = data.getVip();

                        entity.starCard = data.getStarCard();
                        entity.isLook = data.getIsLook();
                        entity.isGift = data.getIsGift();

                        // The cache is written before the notifications, so listeners reading
                        // getCurrentUserInfo see the new profile.
                        UserVipHelper.setFxUserInfo(entity);
                        CallbackHolder.dispatchEvent(GlobalUserManager.class.getCanonicalName(), "notifyUserInfoChanged");
                        if (showLoginPrompt) {
                            notifyUserLoginSuccess();
                        }

                        if (mLoginCallback != null) {
                            mLoginCallback.onLoginResult(true);
                        }

                        VariableStore.getInstance().putBoolean(20001, true);

                        EventBus.getDefault().post(new UserInfoChangedEvent());
                    } else {
                        // 不是同一用户
                        FanxingStatistics.report(KGCommonApplication.getContext(), "fx_update_info_error", "fx_error");
                        if (mLoginCallback != null) {
                            mLoginCallback.onLoginResult(false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String msg, ErrorResponse type) {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("GlobalUser", "updateUserInfo fail#[msg:" + msg + ",type:" + type.name() + "]");
                    }
                    // 上报：用户获取信息失败
                    FanxingStatistics.report(KGCommonApplication.getContext(), "fx_update_info_error");
                    // Code 1111016 ends with a false result and no events or toast. Code 1100008
                    // posts StopServiceEvent, codes that ErrorCodes counts as recoverable post
                    // SealUserEvent with the server message, and other codes show a toast only
                    // when prompting is on; all three then report false.
                    if (statusCode == 1111016) {
                        if (mLoginCallback != null) {
                            mLoginCallback.onLoginResult(false);
                        }
                        return;
                    }
                    if (statusCode == 1100008) {
                        EventBus.getDefault().post(new StopServiceEvent());
                    } else if (ErrorCodes.isRecoverable(statusCode)) {
                        EventBus.getDefault().post(new SealUserEvent(msg));
                    } else {
                        if (showLoginPrompt) {
                            ToastUtils.show(context, context.getResources()
                                    .getString(R.string.fx_no_userinfo));
                        }
                    }
                    if (mLoginCallback != null) {
                        mLoginCallback.onLoginResult(false);
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while starting the fetch; failures inside the request are
            // handled by onFailure.
            if (mLoginCallback != null) {
                mLoginCallback.onLoginResult(false);
            }
            e.printStackTrace();
        }
    }

    public static void notifyUserLoginSuccess() {
        EventBus.getDefault().post(new LoginSuccessEvent());
        if (DebugLog.DEBUG) {
            DebugLog.info("GlobalUser", "notifyUserLoginSuccess");
        }
    }

    public static void tryLogin(Context context) {
        tryLogin(context, null);
    }

    public static void tryLogin(final Context context, final Runnable callback) {
        tryLogin(context, true, callback);
    }

    /**
     * When not logged in, the method either gives up or starts a login; when logged in without a
     * user ID, it refetches the profile; when fully logged in, it does nothing and the callback is
     * not run.
     */
    public static void tryLogin(final Context context, final boolean notifyLogin, final Runnable callback) {
        if (DebugLog.DEBUG) {
            DebugLog.info("GlobalUser", "KugouId:" + getKugouId() + "; FanxingId:" + getFanxingId());
        }
        if (!GlobalUserManager.isLoggedIn()) {
            String kugouToken = getKugouToken();
            long uid = getKugouId();
            // No Kugou account: there is nothing to log in with, so the callback runs right away.
            if (uid <= 0) {
                FanxingStatistics.report(context, "fx_kugou_logout");
                if (DebugLog.DEBUG) {
                    DebugLog.info("GlobalUser", "tryLogin uid <= 0");
                }
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            // An account without a token is treated as logged out: a logout broadcast is sent and
            // push is stopped before the callback runs.
            if (uid > 0 && TextUtils.isEmpty(kugouToken)) {
                FanxingStatistics.report(context, "fx_kugou_login_token_empty");
                Intent intent = new Intent("com.zaltatro.viper.user_logout");
                BroadcastUtils.send(intent);
                MessageUtil.stopPush();
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            if (isLoggingIn) {
                if (callback != null) {
                    // A login is already running, so this caller's callback runs now instead of
                    // waiting for that attempt to finish.
                    FanxingStatistics.report(context, "fx_login_ing");
                    callback.run();
                }
                return;
            }
            isLoggingIn = true;
            String nickname = CommonSettingPrefs.getInstance().getLoveUsername();
            int type = CommonSettingPrefs.getInstance().getUserThirdPlatform();
            int appid = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
            // Login uses the stored nickname, third-party platform type, the configured SDK app id
            // and the Kugou token; the flag is reset whatever the result.
            new UserManager2().login(context, nickname, uid, type, appid, kugouToken, notifyLogin, new UserManager2.LoginCallback() {
                @Override
                public void onLoginResult(boolean isSuccess) {
                    isLoggingIn = false;
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        } else if (!GlobalUserManager.hasValidUserId()) {
            // 已登录但没有成功获取用户信息，重新尝试
            if (isLoggingIn) {
                // Unlike the not-logged-in branch, a concurrent attempt here causes an early
                // return without running the callback.
                return;
            }
            isLoggingIn = true;
            refreshUserInfo(context, notifyLogin, new UserManager2.LoginCallback() {
                @Override
                public void onLoginResult(boolean isSuccess) {
                    isLoggingIn = false;
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }
    }

    /**
     * The callback must be non-null, since it is called directly when not logged in. Every path
     * that completes calls refreshUserInfo, which reports the result to the callback.
     */
    public static void updateThirdPlatformUserInfo(final Context context,
                                                    final UserManager2.LoginCallback callback) {
        String nickname = CommonSettingPrefs.getInstance().getKugou3rdLoginNickname(String.valueOf(CommonSettingPrefs.getInstance().getUserId()));
        String headpixPath = getAvatarUrl(CommonSettingPrefs.getInstance().getUserThirdPlatform());
        final long fxId = GlobalUserManager.getFanxingId();
        // Sex values other than 0 and 1 become 2; for example -1 maps to 2.
        int sex = normalizeSex(CommonSettingPrefs.getInstance().getUserSex());
        if (DebugLog.DEBUG) {
            DebugLog.error("GlobalUser", "updateThirdPlatformUserInfo->nickname:" + nickname + ";headpixPath:" + headpixPath + ";fxId:" + fxId + ";sex:" + sex);
        }
        if (!GlobalUserManager.isLoggedIn()) {
            callback.onLoginResult(false);
            return;
        }

        //都没有信息
        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(headpixPath)) {
            // With neither a nickname nor an avatar there is nothing to push, so only the profile
            // is refreshed.
            refreshUserInfo(context, true, callback);
            return;
        }
        //检验三方昵称合法性（如果可用，直接修改服务器昵称）
        if (!TextUtils.isEmpty(nickname)) {
            try {
                String Ktname = nickname;
                int length = Ktname.length();
                boolean ischanged = false;
                // Weighted length counts ASCII as 1 and other chars as 2. Names of weight 15 or
                // more are cut from the end until below 15, keeping at least 4 chars. Example: 16
                // ASCII chars weigh 16, the cut to 15 still weighs 15, the cut to 14 chars stops;
                // 10 Chinese chars weigh 20 and stop at 7 chars, weight 14.
                if (GlobalUserManager.getWeightedLength(Ktname) >= 15) {
                    // 逐字截短，最短截到4个字符
                    for (int i = length - 1; i > 3; i--) {
                        Ktname = Ktname.substring(0, i);
                        if (GlobalUserManager.getWeightedLength(Ktname) < 15) {
                            break;
                        }
                    }
                    ischanged = true;
                }
                if (!ischanged) {
                    // Names that were not cut get random digits: weight 10 to 14 is padded to
                    // weight 14, for example weight 11 gets 3 digits; weight 1 to 9 gets 5 digits,
                    // so "abcdef" becomes 11 chars; weight 0 gets none.
                    int mosiacCount = 0;
                    int nickLen = getWeightedLength(Ktname);
                    if (nickLen < 15 && nickLen > 9) {
                        mosiacCount = 14 - nickLen;
                        Ktname += NumberUtil.randomDigits(mosiacCount);
                    } else if (nickLen > 0) {
                        Ktname += NumberUtil.randomDigits(5);
                    }
                }
                nickname = Ktname;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Allows 3 to 15 chars of CJK ideographs, underscore, hyphen, ASCII letters and
            // digits, counted as chars rather than by weight. Other names fall back to the stored
            // login nickname, which, if empty, skips the update below.
            if (!Pattern.matches("^[\\u4e00-\\u9fa5_\\-A-Za-z0-9]{3,15}$", nickname)) {
                nickname = CommonSettingPrefs.getInstance().getLoveLoginNickName();
            }
        }
        if (!TextUtils.isEmpty(nickname)) {
            UpdateProfileProtocol presenter = new UpdateProfileProtocol(context);
            // The nickname update runs alongside the avatar path; its result is only logged and
            // does not reach the callback.
            presenter.updateProfile(fxId, nickname, "", sex, "", 2, new UpdateProfileProtocol.Callback() {
                @Override
                public void onSuccess(Boolean data) {
                    if (DebugLog.DEBUG) {
                        DebugLog.error("GlobalUser", "updateThirdPlatformUserInfo->修改昵称结果...:" + data);
                    }

                }

                @Override
                public void onFailure(int statusCode, String msg, ErrorResponse type) {
                    if (DebugLog.DEBUG) {
                        DebugLog.error("GlobalUser", "updateThirdPlatformUserInfo->修改昵称失败..." + "code:" + statusCode + ";msg:" + msg);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(headpixPath)) {
            // The avatar is downloaded as a bitmap; a loaded bitmap goes on to upload, and a load
            // failure falls back to a plain refresh.
            Glide.with(context).load(headpixPath).asBitmap().into(new SimpleTarget() {
                @Override
                @SuppressWarnings("unchecked")
                public void onResourceReady(Object bitmap, GlideAnimation glideAnimation) {
                    handleBitmap((Bitmap) bitmap, glideAnimation);
                }

                public void handleBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (bitmap != null) {
                        if (DebugLog.DEBUG) {
                            DebugLog.error("GlobalUser", "updateThirdPlatformUserInfo->下载第三方头像成功...");
                        }
                        uploadAvatar(bitmap, context, callback);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    refreshUserInfo(context, true, callback);
                }
            });
        } else {
            refreshUserInfo(context, true, callback);
        }
    }

    private static String getAvatarUrl(int type) {
        String headpixPath;
        if (type == 0) {//酷狗账号头像
            headpixPath = CommonSettingPrefs.getInstance().getUserImageUrl();
        } else {//第三方登录头像
            headpixPath = CommonSettingPrefs.getInstance().getKugou3rdLoginHeadPhoto(String.valueOf(CommonSettingPrefs.getInstance().getUserId()));
        }
        //默认头像或无效地址时返回空，否则去掉域名部分
        if (isDefaultAvatar(headpixPath)) {
            headpixPath = "";
        } else if (URLUtil.isHttpUrl(headpixPath)) {
            if (headpixPath.contains("media.example")) {
                headpixPath = headpixPath.substring(headpixPath.indexOf("media.example") + "media.example".length());
            }
        }
        return headpixPath;
    }

    public static boolean isDefaultAvatar(String headpixPath) {
        // Any string that is not a valid URL, null and empty included, counts as a default avatar,
        // so it is never uploaded.
        if (!URLUtil.isValidUrl(headpixPath)) {
            return true;
        }
        //默认头像地址
        if (headpixPath.equalsIgnoreCase("http://imge.media.example/usericon/100/20100101/20100101144839177870.jpg")) {
            return true;
        } else if (headpixPath.contains("/usericon/100/http://i/http://imge.media.example/usericon")) {//解析异常的
            return true;
        }
        return false;
    }

    private static void uploadAvatar(Bitmap bmp, final Context context, final UserManager2.LoginCallback callback) {
        // A null or recycled bitmap cannot be uploaded, so the method returns without calling the
        // callback.
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        PictureUploader pictureUploader = new PictureUploader(context, "fxuserlogo");
        pictureUploader.upload(bmp, new ResultCallback<FxPictureUploadEntity>() {
            @Override
            public void onSuccess(FxPictureUploadEntity object) {
                if (object != null) {
                    if (DebugLog.DEBUG) {
                        DebugLog.error("GlobalUser", "上传头像到云存储uploadBmp->object.filename:" + object.filename + "; object.offset:" + object.offset);
                    }
                    // The uploaded file name is what gets saved as the new avatar path.
                    updateAvatarUrl(context, object.filename, callback);
                } else {
                    refreshUserInfo(context, true, callback);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg, ErrorResponse type) {
                refreshUserInfo(context, true, callback);
            }
        });
    }

    private static void updateAvatarUrl(final Context context, String headPath, final UserManager2.LoginCallback callback) {
        String nickname = CommonSettingPrefs.getInstance().getLoveLoginNickName();
        if (!TextUtils.isEmpty(nickname)) {
            nickname += NumberUtil.randomDigits(5);
            if (!Pattern.matches("^[\\u4e00-\\u9fa5_\\-A-Za-z0-9]{3,15}$", nickname)) {
                nickname = CommonSettingPrefs.getInstance().getLoveLoginNickName();
            }
        }
        final long fxId = GlobalUserManager.getFanxingId();
        int sex = normalizeSex(CommonSettingPrefs.getInstance().getUserSex());
        if (DebugLog.DEBUG) {
            DebugLog.info("GlobalUser", "updateUserInfo->nickname:" + nickname + ";headpixPath:" + headPath + ";fxId:" + fxId + ";sex:" + sex);
        }
        UpdateProfileProtocol presenter = new UpdateProfileProtocol(context);
        // Sends only the avatar path with an empty nickname; both outcomes refresh the profile, so
        // the callback always gets a result from here.
        presenter.updateProfile(fxId, "", headPath, sex, "", 1, new UpdateProfileProtocol.Callback() {
            @Override
            public void onSuccess(Boolean data) {
                refreshUserInfo(context, true, callback);
            }

            @Override
            public void onFailure(int statusCode, String msg, ErrorResponse type) {
                refreshUserInfo(context, true, callback);
            }
        });
    }


    /**
     * Returns 0 for null. Each char adds 1, and one outside 0 to 127 adds 1 more; for example
     * "ab中" gives 1 + 1 + 2 = 4. An emoji made of two UTF-16 chars counts 4.
     */
    public static int getWeightedLength(String text) {
        if (text == null) {
            return 0;
        }
        char[] chars = text.toCharArray();
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            count += 1;
            if (!isAsciiChar(chars[i])) {
                count += 1;
            }
        }
        return count;
    }

    public static boolean isAsciiChar(char ch) {
        // Integer division by 128 is 0 exactly for chars 0 to 127.
        return ch / 128 == 0;
    }

    private static int normalizeSex(int sex) {
        if (sex != 0 && sex != 1) {
            sex = 2;
        }
        return sex;
    }

}

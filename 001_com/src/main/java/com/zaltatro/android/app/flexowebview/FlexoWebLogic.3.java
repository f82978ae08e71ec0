package com.zaltatro.android.app.flexowebview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.comment.protocol.SoundUploader;
import com.zaltatro.android.app.flexowebview.request.FileUploader;
import com.zaltatro.android.app.flexowebview.request.ProgressMultipartEntity;
import com.zaltatro.android.app.flexowebview.video.VideoRecorderActivity;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.userCenter.UserInfosMainFragment;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.invite.contact.InviteContactFragment;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.useraccount.AccountNavigator;
import com.zaltatro.common.useraccount.error.AccountErrorUtil;
import com.zaltatro.common.useraccount.utils.HexUtils;
import com.zaltatro.common.useraccount.app.RetrieveByMobileVerdifyActivity;
import com.zaltatro.common.userinfo.ModifyOrSetBindEmailActivity;
import com.zaltatro.common.userinfo.ModifyPasswordActivity;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.framework.lifecycle.event.LifecycleEvent2;
import com.zaltatro.framework.musicfees.ui.BuyResultEvent;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.c.PlayStatusCallback;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FlexoWebLogic extends BaseWebLogic implements ProgressMultipartEntity.ProgressListener,
        NetRequestor.RequestCallback {

    private static final String TAG;

    private DelegateFragment fragment;
    private Context context;
    private com.zaltatro.common.useraccount.app.openplatform.OpenPlatformAuthPresenter accountHelper;

    public int sourceType = -1;
    public boolean closeOnBack = false;
    protected boolean eqEnabled = false;
    protected int loadState = -3;

    private boolean clipboardBusy = false;

    /* **************** 录音接口 ****************/

    private void recordVoice(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            int type = jsonObject.optInt("type", -1);
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "doRecordVoice: type: " + type);
            }
            if (type == 0) {
                PlaybackServiceUtil.resetPlayerTime();
            } else if (type == 1) {
                pauseOtherPlayback();

                if (playbackCallback == null) {
                    playbackCallback = new PlayStatusCallback.Stub() {
                        @Override
                        public void onKGRecordStart() throws RemoteException {
                            if (DebugLog.enabled) {
                                DebugLog.debug(TAG, "doRecordVoice: onKGRecordStart");
                            }
                            callJavascript("KgWebMobileCall.onVoiceRecord", 1, "录音开始");
                        }

                        @Override
                        public void onKGRecordCompletion(long recordTime, String status) throws RemoteException {
                            if (DebugLog.enabled) {
                                DebugLog.debug(TAG, "doRecordVoice: onKGRecordCompletion: recordMs: " + recordTime
                                        + ", recordPath: " + status);
                            }
                            callJavascript("KgWebMobileCall.onVoiceRecord", 2, "录音完成");
                        }

                        @Override
                        public void onKGRecordError(int what, int extra) throws RemoteException {
                            if (DebugLog.enabled) {
                                DebugLog.warn(TAG, "doRecordVoice: onKGRecordError: what: " + what + ", extra: " + extra);
                            }
                            callJavascript("KgWebMobileCall.onVoiceRecord", -1,
                                    "录音出错: what: " + what + ", extra: " + extra);
                        }

                        @Override
                        public void onKGRecordInfo(int what, int extra) throws RemoteException {
                            if (DebugLog.enabled) {
                                DebugLog.debug(TAG, "doRecordVoice: onKGRecordInfo: what: " + what + ", extra: "
                                        + extra);
                            }
                        }
                    };
                }

                PlaybackServiceUtil.addListener(playbackCallback);
                PlaybackServiceUtil.setSongTime(CommonConstants.VOICE_FILE_PATH, 60 * 1000L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void playVoice(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            int type = jsonObject.optInt("type");
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "doPlayVoice: type: " + type);
            }
            if (type == 0) {
                PlaybackServiceUtil.pauseRecord();
            } else if (type == 1) {
                // 判断是否存在路径
                File file = new File(CommonConstants.VOICE_FILE_PATH);
                if (!file.exists()) { // 没有语音文件
                    callJavascript("KgWebMobileCall.onVoicePlay", -1, "播放出错，无文件");

                } else {

                    pauseOtherPlayback();

                    if (playerManager == null) {
                        playerManager = new EmptyPlayerCallback() {
                            @Override
                            public void onPrepared() throws RemoteException {
                                if (DebugLog.enabled) {
                                    DebugLog.debug(TAG, "doPlayVoice: onPrepared");
                                }
                                callJavascript("KgWebMobileCall.onVoicePlay", 1, "播放开始");
                            }

                            @Override
                            public void onCompletion() throws RemoteException {
                                if (DebugLog.enabled) {
                                    DebugLog.debug(TAG, "doPlayVoice: onCompletion");
                                }
                                callJavascript("KgWebMobileCall.onVoicePlay", 2, "播放完成");
                            }

                            @Override
                            public void onError(int what, int extra) throws RemoteException {
                                if (DebugLog.enabled) {
                                    DebugLog.debug(TAG, "doPlayVoice: onError: what: " + what + ", extra: " + extra);
                                }
                                callJavascript("KgWebMobileCall.onVoicePlay", -1,
                                        "播放出错: what: " + what + ", extra: " + extra);
                            }

                            @Override
                            public void onPause() throws RemoteException {
                                if (DebugLog.enabled) {
                                    DebugLog.debug(TAG, "doPlayVoice: onPause");
                                }
                                callJavascript("KgWebMobileCall.onVoicePlay", 3, "播放停止");
                            }
                        };
                    }
                    PlaybackServiceUtil.setFeeListener(playerManager);

                    PlaybackServiceUtil.setHash(CommonConstants.VOICE_FILE_PATH);
                    PlaybackServiceUtil.startRecord();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private PlayStatusCallback playbackCallback;
    private EmptyPlayerCallback playerManager;

    private void pauseOtherPlayback() {
        if (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isChannelActive()) {
            PlaybackServiceUtil.pause();
        }
        if (KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmPrepared()) {
            KGFmPlaybackServiceUtil.pauseKGFm();
        }
    }

    private static class PayResultHandler extends Handler {

        private FlexoWebLogic activity;

        public PayResultHandler(FlexoWebLogic runnable) {
            WeakReference<FlexoWebLogic> activityRef = new WeakReference<FlexoWebLogic>(runnable);
            activity = activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity == null) {
                return;
            }
            if (msg.what == 1) {
                String strRet = (String) msg.obj;
                Log.d("liucg", "strRet = " + strRet);
                int index = strRet.indexOf("resultStatus=");
                int index2 = strRet.indexOf("};memo=");
                String resultStatus = strRet.substring(index + 14, index2);
                if (resultStatus.equals("9000")) {
                    activity.notifyPayStatus("1", "0");
                } else if (Integer.parseInt(resultStatus) == 6001) {
                    activity.notifyPayStatus("2", "100009");
                } else {
                    int errorCodeJson = Integer.parseInt(resultStatus);
                    activity.notifyPayStatus("0", "" + AccountErrorUtil.getErrorMessage(errorCodeJson));
                }

            }

        }
    }

    /**
     * 上传语音文件到服务器
     */
    private void uploadVoice() {
        File file = new File(CommonConstants.VOICE_FILE_PATH);
        if (!file.exists()) {
            callJsCallback("KgWebMobileCall.uploadVoice", "0", "无文件");
            return;
        }
        fragment.enableRxLifeDelegate();
        rx.e_2.a(new File(CommonConstants.VOICE_FILE_PATH)).b(Schedulers.io())
                .d(new rx.b.f() {

                    @Override
                    public Object call(Object file) {
                        try {
                            SoundUploader.UploadResult result = new FileUploader().upload((File) file, "sound");
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }).a(AndroidSchedulers.mainThread())
                .a(fragment.bindUntilEvent(LifecycleEvent2.STOP))
                .a(new rx.f_2() {

                    @Override
                    public void onNext(Object value) {
                        SoundUploader.UploadResult result = (SoundUploader.UploadResult) value;
                        if (DebugLog.enabled) {
                            DebugLog.debug(TAG, "upLoadVoice: onNext: " + (result.isSuccess() ? "1" : "0")
                                    + ", filename: " + result.filename);
                        }
                        callJsCallback("KgWebMobileCall.uploadVoice", result.isSuccess() ? "1" : "0", result.filename);
                    }

                    @Override
                    public void onCompleted() {
                        if (DebugLog.enabled) {
                            DebugLog.debug(TAG, "upLoadVoice: onCompletion");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.enabled) {
                            DebugLog.debug(TAG, "upLoadVoice: onError: " + DisplayUtils.describeError(e));
                        }
                        callJsCallback("KgWebMobileCall.uploadVoice", "0", "");

                    }
                });
    }

    // -------------------------------标题菜单项----------------------------------------

    private void buildTitleMenu(String jsonParams) {
        final List<FlexoMenuFactory.MenuItemData> list = new ArrayList<>();
        final FlexoMenuFactory.MenuCallback callback = new FlexoMenuFactory().createCallback(fragment, webView, list);

        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                FlexoMenuFactory.MenuItemData data = null;
                final JSONObject item = jsonArray.getJSONObject(i);
                int type = item.optInt("type");
                final String montext = item.optString("title"); // 菜单标题
                if (type == 6) {
                    String iconUrl = item.optString("icon");
                    if (!StringUtils.isBlank(montext)) {
                        if (!StringUtils.isBlank(iconUrl)) {
                            int position = iconUrl.indexOf(";base64,");
                            if (position >= 0) {
                                iconUrl = iconUrl.substring(position + ";base64,".length(), iconUrl.length());
                            }

                            byte[] iconByte = HexUtils.decode(iconUrl);
                            Bitmap bmIcon = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length);
                            data = new FlexoMenuFactory.MenuItemData(7, montext, bmIcon);
                        } else {
                            data = new FlexoMenuFactory.MenuItemData(7,
                                    R.drawable.ic_title_menu_report_default, montext);
                        }
                        FlexoMenuFactory.MenuItemListener listener = new FlexoMenuFactory.MenuItemListener() {
                            @Override
                            public boolean onItemClick(int id, int menuResourcesId) {
                                webView.loadUrl("javascript:" + item.optString("callbackName"));
                                return true;
                            }
                        };
                        callback.setItemListener(i, listener);
                    }
                } else {
                    data = createMenuItem(type, montext);

                }
                if (data != null) {
                    data.itemId = i;
                    list.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.runOnUITread(new Runnable() {
            @Override
            public void run() {
                try {
                    fragment.getTitleDelegate().dismissMenu();
                    fragment.getTitleDelegate().setOkVisible(false);
                    fragment.getTitleDelegate().setMenuVisible(false);
                    if (list.size() > 0) {
                        if (list.size() == 1 && !closeOnBack) {
                            final FlexoMenuFactory.MenuItemData firstItem = list.get(0);
                            if (firstItem != null) {
                                fragment.getTitleDelegate().setOkVisible(true);
                                if (!StringUtils.isBlank(firstItem.titleText)) {
                                    fragment.getTitleDelegate().getOkButton().setText(firstItem.titleText);
                                } else {
                                    fragment.getTitleDelegate().getOkButton().setText(firstItem.titleRes);
                                }
                                fragment.getTitleDelegate().getOkButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callback.invokeItem(firstItem);
                                    }
                                });

                            }

                        } else {
                            fragment.getTitleDelegate().setMenuListener(callback);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public FlexoMenuFactory.MenuItemData createMenuItem(int type, String title) {
        switch (type) {
            default:
                return null;
            case 2:
                return new FlexoMenuFactory.MenuItemData(0,
                        R.string.web_menu_refresh, R.drawable.ic_title_menu_refresh, title);
            case 3:
                return new FlexoMenuFactory.MenuItemData(1,
                        R.string.web_menu_out_open_url, R.drawable.ic_title_menu_bowser, title);
            case 4:
                return new FlexoMenuFactory.MenuItemData(2,
                        R.string.web_menu_copy_url, R.drawable.ic_title_menu_copy_url, title);
            case 5:
                return new FlexoMenuFactory.MenuItemData(3,
                        R.string.web_menu_history, R.drawable.ic_title_menu_history_entrance, title);
            case 1:
                return new FlexoMenuFactory.MenuItemData(4,
                        R.string.web_menu_share, R.drawable.ic_title_menu_share, title);
        }

    }

    private void openVideoRecorder() {
        Intent intent = new Intent();
        intent.setClass(context, VideoRecorderActivity.class);
        File file = new File(CommonConstants.VIDEO_DIR_PATH);

        try {
            if (!file.exists()) {
                FileUtils.createDirectory(CommonConstants.VIDEO_DIR_PATH);
            }
            file = new File(CommonConstants.VIDEO_DIR_PATH, "temp.mp4");
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 视频保存位置
        intent.putExtra("KEY_SAVE_PATH", file.getPath());
        // 视频最大时长，单位毫秒
        intent.putExtra("KEY_MAX_DURATION", 5 * 1000);
        // 摄像头位置，前置
        intent.putExtra("KEY_CAMERA_POSTION", Camera.CameraInfo.CAMERA_FACING_FRONT);
        fragment.getActivity().startActivityForResult(intent, 4);
    }

    /**
     * 设置H5顶部标题栏状态
     */
    private void setTitleStatus(final String jsonParam) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            final String mStatus = jsonObject.optString("status");
            fragment.runOnUITread(new Runnable() {
                @Override
                public void run() {

                    fragment.getTitleDelegate().setExtraLeftVisible("1".equals(mStatus));

                    fragment.getTitleDelegate().setExtraLeftListener(new TitleBarDelegate.ExtraLeftListener() {
                        @Override
                        public void onExtraLeftClick(View v) {
                            fragment.finish();
                        }
                    });
                }
            });

        } catch (JSONException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 打开H5传入的链接
     */

    private void openLinkUrl(String jsonParam) {
        String url;
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            url = jsonObject.optString("linkUrl");
            DisplayUtils.openUrl(context, url);
        } catch (JSONException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 根据H5传入的JSON参数打开站内页面
     */
    public void openInternalPage(String params) {
        try {
            JSONObject json = new JSONObject(params);
            NavigationUtils.openCommentFromJson(fragment, json, "站内H5");
        } catch (JSONException e) {

        }
    }

    /**
     * 打开用户主页
     */
    public void openUserProfile(String googPraise) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.TO));

        try {
            JSONObject json = new JSONObject(googPraise);
            long userId = json.optLong("userid", Integer.MIN_VALUE);
            String source = json.optString("source", "");

            if (userId == Integer.MIN_VALUE) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putLong("guest_user_id", userId);
            if ("article".equals(source)) {
                bundle.putString("user_info_source_page", "乐库/酷狗号/文章");
                bundle.putInt("extra_ucenter_jump_tab", 3);
            }

            NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) fragment, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理账号中心相关的行为
     */
    private void handleAccountAction(String params) {
        int type = -1;
        try {
            JSONObject json = new JSONObject(params);
            type = json.optInt("type", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (type == -1) {
            return;
        }
        switch (type) {
            case 1:// 绑定手机
                Intent intent = new Intent(fragment.getContext(), SetOrBindPhoneActivity.class);
                intent.putExtra("is_jump_once", true);
                intent.putExtra("show_bind_mobile_intro", false);
                fragment.getActivity().startActivity(intent);
                break;
            case 2:// 修改密码
                Intent modPwdIntent = new Intent(context,
                        ModifyPasswordActivity.class);
                fragment.getActivity().startActivity(modPwdIntent);
                break;
            case 3:// 绑定邮箱
                Intent mdfOrBindIntent = new Intent(context, ModifyOrSetBindEmailActivity.class);
                mdfOrBindIntent.putExtra("is_jump_once", true);
                fragment.getActivity().startActivity(mdfOrBindIntent);
                break;
            case 4:// 账号中心
                AccountNavigator.openAccountPage(fragment.getActivity(), null);
                break;
            case 5:// 申诉页
                if (!checkNetworkAndLogin()) {
                    return;
                }

                KugouWebUtils.startAppealWebActivity(fragment.getActivity(), context.getResources().getString(R.string.account_appeal_title),
                        RetrieveByMobileVerdifyActivity.ACCOUNT_APPEAL_URL);
                break;
            case 6: {
                Bundle bundle = new Bundle();
                bundle.putInt(UserInfosMainFragment.KEY_OPEN_TYPE, 1);
                FragmentLauncher.launch(UserInfosMainFragment.class, bundle, false, false, true);
                break;
            }
            case 7:
                if (!checkNetworkAndLogin()) return;
                intent = new Intent();
                intent.setClass(context, ModifyUserInfoActivity.class);
                fragment.getActivity().startActivity(intent);
                break;
            case 8:
                //个人中心设置
                if (!checkNetworkAndLogin()) return;
                intent = new Intent();
                intent.setClass(context, UserAccountSettingActivity.class);
                fragment.getActivity().startActivity(intent);
                break;
            case 9: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("clear_new_status", true);
                FragmentLauncher.launch(InviteContactFragment.class, bundle, false, false, true);
                break;
            }
            case 10: {
                FragmentLauncher.launch(AddFriendFragment.class, null, false, false, true);
                break;
            }
        }

    }

    /**
     * 判断网络&登录
     */
    private boolean checkNetworkAndLogin() {
        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            //没有网络，弹出提示
            fragment.showToast(R.string.no_network);
            return false;
        } else if (!LoginManager.isLoggedIn()) {
            //未登录
            DisplayUtils.openNetworkSettings(fragment.getActivity());
            return false;
        }
        return true;
    }

    /**
     * 酷群相关通用跳转
     *
     * @param params type=1 发现主界面
     *               type=2&id=xx 酷群详情
     */
    private void handleKuqunAction(String params) {

        if (TextUtils.isEmpty(params)) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            //没有网络，弹出提示
            fragment.showToast(R.string.no_network);
            return;
        } else if (!LoginManager.isLoggedIn()) {
            //未登录
            DisplayUtils.openNetworkSettings(fragment.getActivity());
            return;
        }

        try {
            JSONObject json = new JSONObject(params);

            int type = json.optInt("type");

            if (type == 1) {
                KuqunCommonNavUtil.openDiscoveryTab(fragment, 1);
            } else if (type == 2) {
                final int id = json.optInt("id");
                if (id > 0) {
                    LoginChecker loginChecker = new LoginChecker();
                    loginChecker.checkLogin(context, new LoginChecker.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            KuqunCommonNavUtil.openFragmentAsync(fragment, id, fragment.getSourcePath());
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置H5页面菊花等待动画
     */
    public void setProgressDialog(String jsonParam) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            final int status = jsonObject.optInt("status");
            final String desc = jsonObject.optString("desc");
            fragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    if (status == 1 /* 打开 */) {
                        fragment.showProgressDialog(false, desc);
                    } else if (status == 2 /* 关闭 */) {
                        fragment.dismissProgressDialog();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showMusicFeesDialog(String jsonParams) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String dialogTitle = jsonObject.optString("dialogTitle");
            String dialogDesc = jsonObject.optString("dialogDesc");
            String dialogBtnText = jsonObject.optString("dialogBtnText");
            int dialogType = jsonObject.optInt("id");

            EventBus.getDefault().post(new BuyResultEvent(dialogType, dialogTitle, dialogDesc, dialogBtnText));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateTitle(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String title = jsonObject.optString("title");

            if (!TextUtils.isEmpty(title)) {
                fragment.runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.getTitleDelegate().setTitle(title);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}

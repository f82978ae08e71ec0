package com.zaltatro.android.app.flexowebview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.flexowebview.model.LoginStatusModel;
import com.zaltatro.android.app.flexowebview.request.ConfigFetcher;
import com.zaltatro.android.app.flexowebview.request.ProgressMultipartEntity;
import com.zaltatro.android.common.constant.EmptyConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.android.gallery.GalleryUtil;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.netmusic.radio.channels.ChannelListRequester;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.useraccount.ViperVipInfoUtils;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.event.ToggleListener;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.framework.common.utils.dialog.DialogHelper;
import com.zaltatro.framework.netmusic.ShortSearchHistory;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.viper.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexoWebLogic extends BaseWebLogic implements ProgressMultipartEntity.ProgressListener, NetRequestor.RequestCallback {

    private static final String TAG = "FlexoWebLogic";
    private ToggleListener eventListener;
    private Context context;
    public int sourceType = -1;
    private String imagePath;
    private long contentLength;
    public boolean closeOnBack = false;
    protected boolean eqEnabled = false;
    protected int loadState = -3;
    private int mode;
    private MeetByAccidentLogic meetByAccidentLogic;
    private String cachedData = "";
    private DelegateFragment fragment;
    private TaskCallback eventPoster;

    /**
     * 转换列表类型
     */
    public String mapTypeToCode(String type) {
        if (TextUtils.isEmpty(type)) {
            return "3";
        }
        String value = "";

        if ("single".equals(type)) {// 主要为歌曲

            value = "3";
        } else if ("album".equals(type)) {// 主要为专辑

            value = "4";
        } else if ("special".equals(type)) {// 主要为歌单

            value = "1";
        } else if ("rankList".equals(type)) {

            value = "5";
        } else {
            value = "3";// 默认

        }
        return value;
    }

    public void setListTypeId(String type) {
        if (TextUtils.isEmpty(type)) {
            sourceType = -1;
        }
        if ("single".equals(type)) {// 主要为歌曲

            sourceType = -1;
        } else if ("album".equals(type)) {// 主要为专辑

            sourceType = 24;
        } else if ("special".equals(type)) {// 主要为歌单

            sourceType = 2;
        } else if ("rankList".equals(type)) {// 主要为排行榜

            sourceType = 23;
        }

    }

    public KGMusic[] toMusicArray(List<KGMusic> list) {
        KGMusic[] musicArray;
        if (list != null && list.size() > 0) {
            musicArray = new KGMusic[list.size()];
            for (int index = 0; index < list.size(); index++) {
                musicArray[index] = list.get(index);
            }
        } else {
            musicArray = EmptyConstants.EMPTY_MUSIC_ARRAY;
        }
        return musicArray;
    }

    /**
     * 打开搜索页面
     */
    public void openSearch(String search) {
        if (TextUtils.isEmpty(search)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(search);
            String thisSearch = json.getString("keywords");
            thisSearch = URLDecoder.decode(thisSearch);
            ShortSearchHistory.addKeyword(CommonConstants.SEARCH_HISTORY_KEY, thisSearch);
            Bundle incomingData = new Bundle();

            incomingData.putString("search_key", thisSearch);
            fragment.startFragment(SearchMainFragment.class, incomingData, false);

        } catch (Exception e) {

        }
    }

    //分享图片
    public void shareScreenshot(String json) {
        if (eventListener == null) {
            eventListener = new ToggleListener() {
                @Override
                public void onToggled(boolean success) {

                    if (webView != null) {
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("status", success ? "1" : "0");
                        } catch (JSONException e) {
                            DebugLog.printException(e);
                        }
                        webView.loadUrl("javascript:KgWebMobileCall.shareScreenshot(" + jo
                                .toString() + ")");
                    }

                }
            };
        }
        ShareHelper.shareFromWebJson(fragment.getActivity(), webView, fragment.getContext(), null, json, fragment.getTitleDelegate().getTitle(), eventPoster, fragment.findViewById(R.id.play_page_id), eventListener);
    }

    /**
     * 获取用户登录状态
     */
    public String getLoginStatus(int status) {
        LoginStatusModel loginStatus = new LoginStatusModel();

        switch (status) {
            case 0:
                loginStatus.setStatus("logout");
                break;
            case 1:
                loginStatus.setStatus("login");
                break;
            default:
                break;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("type", loginStatus.getStatus());
            return jo.toString();
        } catch (Exception e2) {
            return "";
        }
    }

    private void sendUploadStatus(String json) {
        webView.loadUrl("javascript:KgWebMobileCall.uploadStatus(" + json + ")");
    }

    private String buildUploadJson(String status, String type,
                                   String process, String localURL, String imgURL, String msg) {
        JSONObject json = new JSONObject();
        String uploadJson = "";
        try {
            json.put("status", status);
            json.put("type", type);
            json.put("process", process);
            json.put("localURL", localURL);
            json.put("imgURL", imgURL);
            json.put("msg", msg);
            json.put("flag", cachedData);
            uploadJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uploadJson;
    }

    /**
     * 照相
     */
    public void takePhoto() {
        if (!DisplayUtils.hasEnoughSpace()) {
            ToastUtils.show(context, R.string.no_enough_space);
            return;
        }

        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return;
        }
        PermissionHandler.requestPermission(context, Manifest.permission.CAMERA,
                R.string.kg_edit_information_select_camera_fail, new Runnable() {

                    @Override
                    public void run() {
                        Intent i = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        FileHelper2 fileHelper2 = null;
                        imagePath = CommonConstants.IMAGE_CACHE_DIR + "web_upload_image.jpg";
                        fileHelper2 = new FileHelper2(imagePath);
                        i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHelper2));
                        fragment.startActivityForResult(i, 2);
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.showText(context, context.getString(R.string.kg_edit_information_select_camera_fail));
                    }
                });
    }

    /**
     * 打开相册或拍照
     *
     * @param type JSON，type 为 2 时从相册中选取，否则拍摄一张新的照片
     */
    public void openImagePicker(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(type);
            if (!json.has("type")) {
                return;
            }
            int openType = Integer.parseInt(json.getString("type"));
            if (json.has("flag")) {
                cachedData = json.getString("flag");
            }
            if (openType == 2) {
                pickGalleryImage(1);
            } else {
                takePhoto();
            }
        } catch (Exception e) {
            Log.e("web", "openAlbumOrCanmera  " + e.getMessage());
        }
    }

    /**
     * 申请存储权限后打开相册
     */
    public void pickGalleryImage(final int type) {
        KGPermission.with(fragment.getActivity())
                .runtime()
                .permission(CameraUtils.STORAGE_PERMISSIONS)
                .rationale(new KGCommonRational.Builder(fragment.getActivity())
                        .setTitleResId(R.string.comm_rational_storage_ask)
                        .setContentResId(R.string.comm_rational_storage_content_select_pic)
                        .setLocationResId(R.string.comm_rational_permission_location)
                        .build()
                )
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> o) {
                        GalleryBuilder.with(fragment)
                                .setOptions(GalleryUtil.defaultOptions())
                                .build()
                                .start(type);

                    }

                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> o) {

                    }
                })
                .start();

    }

    /**
     * 上传图片并通知网页上传状态
     */
    private void uploadImage(final String path) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, R.string.no_network);
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final String uploadingJson = buildUploadJson("4", "1", String.valueOf(0), path, "", "");
        webView.loadUrl("javascript:KgWebMobileCall.uploadStatus(" + uploadingJson + ")");
        final String uploadErrorJson = buildUploadJson("0", "1", String.valueOf(0), "", "", "");
        if (!isImageFile(path)) {
            ToastUtils.show(context, R.string.web_not_pic);
            sendUploadStatus(uploadErrorJson);
            return;
        }
        File file = new FileHelper2(path);
        if (!file.exists()) {
            Log.i("web", uploadErrorJson);
            sendUploadStatus(uploadErrorJson);
            return;
        }
        final ProgressMultipartEntity entity = new ProgressMultipartEntity(this);
        FileBody fileBody = new FileBody(file);
        entity.addPart("file", fileBody);
        contentLength = entity.getContentLength();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ConfigFetcher fetcher = new ConfigFetcher();
                ConfigFetcher.ConfigResult result = fetcher.fetchConfig(path, context, entity);
                if (result != null && result.isSuccess()) {
                    String json = buildUploadJson("5", "1", String.valueOf(100), path, result.getUrl(), "");
                    Log.i("web", json);
                    sendUploadStatus(json);
                } else {
                    Log.i("web", uploadErrorJson);
                    sendUploadStatus(uploadErrorJson);
                }
            }
        });

    }

    private boolean isImageFile(String path) {
        boolean isImage = false;
        if (TextUtils.isEmpty(path)) {
            return isImage;
        }
        if (path.endsWith(".jpg") || path.endsWith(".png")
                || path.endsWith(".bmp") || path.endsWith(".jpeg")
                || path.endsWith(".gif")) {
            isImage = true;
        } else {
            isImage = false;
        }
        return isImage;
    }

    private String buildStatusPlatJson(String status, String plat) {
        JSONObject json = new JSONObject();
        String statusPlatJson = "";
        try {
            json.put("status", status);
            json.put("plat", plat);
            statusPlatJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statusPlatJson;
    }

    /**
     * 错误信息
     */
    public String buildErrorJson(String status, String errorCode) {
        JSONObject json = new JSONObject();
        String errorJson = "";
        try {
            json.put("status", status);
            json.put("errorCode", errorCode);
            errorJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson;
    }

    /***************************************
     * 播放器接口
     ***************************************/

    /**
     * 获取当前播放歌曲的播放状态
     */
    public String getPlaybackStatus(String status) {
        JSONObject json = new JSONObject();
        String playbackStatus = "";
        try {
            json.put("status", status);
            json.put("hash", PlaybackServiceUtil.getCurrentSongHash());
            playbackStatus = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playbackStatus;
    }

    /**
     * 获取当前播放歌曲信息
     */
    public String getPlaybackInfo(String status) {
        JSONObject json = new JSONObject();
        String playbackInfoJson = "";
        try {
            json.put("status", status);
            json.put("hash", PlaybackServiceUtil.getCurrentSongHash());
            json.put("mixsongId", PlaybackServiceUtil.getCurrentId());
            json.put("albumId", PlaybackServiceUtil.getCurrentFileSize());
            if (PlaybackServiceUtil.isTelecomPlaying()) {
                json.put("radioID", PlaybackServiceUtil.getQueueCount());
            } else {
                json.put("radioID", 0);
            }
            KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
            if (wrapper != null) {
                json.put("specialId", wrapper.getSpecialId());
                json.put("globalCollectionId", wrapper.getGlobalCollectionId());
                json.put("albumId", wrapper.getAlbumId());
            }
            playbackInfoJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playbackInfoJson;
    }

    /**
     * 判断是否在播放
     */
    public String getPlayStatusJson() {
        String playStatus = "";
        if (PlaybackServiceUtil.isPlaying()) {
            playStatus = "";
        } else if (PlaybackServiceUtil.isChannelActive()) {
            playStatus = "";
        } else if (PlaybackServiceUtil.isExited()) {
            playStatus = "";
        } else if (!PlaybackServiceUtil.isPrepared()) {
            playStatus = "";
        }
        String getPlayStatusJson = "";
        JSONObject json = new JSONObject();
        try {
            json.put("status", playStatus);
            json.put("hash", PlaybackServiceUtil.getCurrentSongHash());
            getPlayStatusJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getPlayStatusJson;

    }


    /**
     * 切换频道模式
     */
    public void switchPlaybackMode(String type) {
        if (!TextUtils.isEmpty(type)) {
            try {
                JSONObject json = new JSONObject(type);
                if (json.optInt("type") == 1) {
                    if (mode > 0) {
                        PlaybackServiceUtil.startChannelMode();
                    }
                } else {
                    mode = AudioSettingsPreferences.getInstance().getSwingAccuracy();
                    if (mode > 0) {
                        PlaybackServiceUtil.stopChannelMode();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新EQ状态
     */
    private void refreshEqState() {
        // 判断系统是否开启EQ,再判断Mode
        if (eqEnabled) {
            applyEqPreset();
        } else {
            applyZeroEq();
            resetEq();
        }
    }

    /**
     * 应用 EQ 预设
     */
    private void applyEqPreset() {
        switch (loadState) {
            case -2:
                applyZeroEq();
                applyEqOff();
                break;
            case -1:
                applyZeroEq();
                applyEqLow();
                break;
            case 0:
                applyZeroEq();
                applyEarplugEq();
                break;
            default:
                int[] currentEQValue = EqManager.getCurrentBands(context);
                int[] currentBVValue = EqManager.getCurrentBv(context);
                resetEq();
                PlaybackServiceUtil.updateOrder(currentEQValue);
                saveEqBands(currentBVValue[0], currentBVValue[1],
                        currentBVValue[2]);
                logEqValues(currentEQValue);
                logBassValues(currentBVValue);
        }
    }

    private void logEqValues(int[] currentEQValue) {
        String EQValue = "";
        for (int i : currentEQValue) {
            EQValue = EQValue + i + ",";
        }
        if (DebugLog.DEBUG) {
            DebugLog.debug("", "currentEQValue值:"
                    + EQValue);
        }
    }

    private void logBassValues(int[] currentBVValue) {
        String BVValue = "";
        for (int i : currentBVValue) {
            BVValue = BVValue + i + ",";
        }
        if (DebugLog.DEBUG) {
            DebugLog
                    .debug("", "currentBVValue值:" + BVValue);
        }
    }

    private void resetEq() {
        EqManager.disableViper();
    }

    /**
     * 设置默认的 EQ 值
     */
    private void applyZeroEq() {
        saveEqBands(0, 0, 50);
        PlaybackServiceUtil.updateOrder(EqManager.ZERO_EQ_VALUES);
    }

    /**
     * 保存EQ值
     */
    private void saveEqBands(int a, int b, int c) {
        PlaybackServiceUtil.setEffectMode(a);
        PlaybackServiceUtil.setEffectPreset(b);
        PlaybackServiceUtil.setEffectLevel(c);
        EqManager.setBandSettingA(context, a);
        EqManager.setBandSettingB(context, b);
        EqManager.setBandSettingC(context, c);
    }

    private void applyEqOff() {
        if (!eqEnabled
                || !PlaybackServiceUtil.isMusicIdentify()) {
            EqManager.applyViperMode(-2);
        }
    }

    private void applyEqLow() {
        if (!eqEnabled
                || !PlaybackServiceUtil.isLockScreen()) {
            EqManager.applyViperMode(-1);
        }
    }

    private void applyEarplugEq() {
        EqManager.applyViperMode(0);
        if (DebugLog.DEBUG) {
            DebugLog.info("", "isEarplugMode():"
                    + isEarplugMode2());
        }
        if (isEarplugMode2()) {
            if (!AudioSettingsPreferences.getInstance().isWyfEffectEnable()) {
                PlaybackServiceUtil.setFade(true);
            }
        } else {
            PlaybackServiceUtil.setFade(false);
        }
    }

    //判断是否开启了耳机
    private boolean isEarplugMode2() {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn()
                || audioManager.isBluetoothA2dpOn();
    }

    /**
     * 获取识别的状态json
     */
    private String getIdentificationStatus(int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            if (DebugLog.DEBUG) {
                DebugLog.info(TAG, "getIdentificationStatus: status=" + status);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return jsonObject.toString();
    }

    /***************************************
     * 通用创作接口
     ***************************************/

    /**
     * 跳歌词编辑器
     */
    private void openLyricMaker() {
        Bundle data = new Bundle();
        data.putBoolean("is_from_player", false);
        data.putString("page_path", "");
        data.putString("path", " ");

        data.putInt("enter_lyric_make_page", 2);
        NavigationUtils.startLyricMaker(data);
    }

    /**
     * 显示支付错误信息
     */
    protected void showErrorDialog(String message) {
        DialogHelper.showAlertDialog(fragment.getActivity(), fragment.getString(R.string.dialog_save_title), TextUtils.isEmpty(message) ? fragment.getString(R.string.pay_fail) : message);
    }

    /**
     * 处理支付结果
     */
    private static class PayResultHandler extends Handler {
        private FlexoWebLogic owner = null;

        public PayResultHandler(FlexoWebLogic logic) {
            WeakReference<FlexoWebLogic> weakReference = new WeakReference<>(logic);
            owner = weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    String resultInfo = (String) msg.obj;
                    Log.d("", resultInfo + "");
                    resultInfo = resultInfo.substring(resultInfo.indexOf("resultStatus=") + 14, resultInfo.indexOf("};memo="));

                    if (resultInfo.equals("9000")) {
                        owner.notifyPayStatus("1", "0");
                    } else {
                        int payCode = Integer.parseInt(resultInfo);
                        if (payCode == 6001) {
                            owner.notifyPayStatus("2", "");
                        } else {
                            owner.notifyPayStatus("0", "" + AccountErrorUtil.getErrorCode(payCode));
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 注册自定义广播接收器
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.net_mode_changed_action");
        intentFilter.addAction(RegBaseFragment.BROADCAST_ACTION);
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.android.music.playerror");
        intentFilter.addAction("com.zaltatro.android.action.wxpay.result");
        intentFilter.addAction("new_song_select_exit_fragment");
        intentFilter.addAction("com.zaltatro.viper.video_play_complete");
        intentFilter.addAction("com.zaltatro.android.action.ksmodule.status");
        BroadcastUtils.registerLocal(actionReceiver, intentFilter);
        DebugLog.debug("taskFinish", "taskFinish:" + this);

    }

    /**
     * 解注册自定义广播接收器
     */
    public void unregisterReceivers() {
        BroadcastUtils.unregisterReceiver(actionReceiver);
    }

    @Override
    public void onProgress(double percentage) {
        if (percentage < 0) {
            percentage = 0;
        }
        if (percentage > contentLength) {
            percentage = contentLength;
        }
        int progress = (int) ((percentage / contentLength) * 100);

        String json = buildUploadJson("1", "1", String.valueOf(progress), imagePath, "", "");
        Log.i("web", json);
        sendUploadStatus(json);

    }

    @Override
    public void onRadioSongsLoaded(KGSong[] songs, int categoryId, int typeId,
                                   Channel channel) {
        if (channel == null) {
            channel = new Channel();
            channel.setCategoryId(categoryId);
            channel.setTypeId(typeId);

            ChannelListRequester requester = new ChannelListRequester(context);
            ChannelListRequester.ChannelListResponse response = requester.fetchChannels(categoryId, typeId);

            if (response != null && response.isSuccess() && response.channels.size() > 0) {
                channel.setName(response.channels.get(0).name);
            }
        }

        if (channel != null) {
            PlaybackServiceUtil.setChannel(channel);

            PlaybackServiceUtil.playSongsQueued(context, songs, 0, categoryId, -4L, getPagePathWithIndex(5),
                    fragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * 刷新用户身份信息
     */
    private void refreshUserAccount() {
        if (UserVipHelper.getLoginInfo().userId > 0L) {
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    ViperVipInfoUtils.refreshVipInfo();
                }
            });
        }
    }

    /**
     * 转发 Activity 结果
     */
    private boolean forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (meetByAccidentLogic == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 11
                || requestCode == 12
                || requestCode == 13
                || requestCode == 17 || requestCode == 18)) {
            meetByAccidentLogic.handleActivityResult(requestCode, resultCode, data);
            return true;
        }
        return false;
    }
}

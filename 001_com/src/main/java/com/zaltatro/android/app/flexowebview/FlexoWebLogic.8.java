package com.zaltatro.android.app.flexowebview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.model.FollowStatusData;
import com.zaltatro.android.app.flexowebview.payload.WebUrlHolder;
import com.zaltatro.android.app.flexowebview.request.ProgressMultipartEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebView;
import com.zaltatro.android.ugc.wusing.WusingHelper;
import com.zaltatro.android.ugc.wusing.WusingPageHelper;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.useraccount.app.openplatform.OpenPlatformAuthPresenter;
import com.zaltatro.common.useraccount.error.AccountErrorUtil;
import com.zaltatro.common.useraccount.utils.HexUtils;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.protocol.FriendAddProtocol;
import com.zaltatro.common.userCenter.protocol.UserListApi2;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.framework.service.callback.PlaybackCallback;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlexoWebLogic extends BaseWebLogic
        implements  ProgressMultipartEntity.ProgressListener,
        com.zaltatro.framework.netmusic.personalfm.NetRequestor.RequestCallback {

    private Context context;
    private String imagePath;
    private int mode;
    private OpenPlatformAuthPresenter accountHelper;
    private PlaybackCallback playbackCallback;
    private EmptyPlayerCallback playerManager;
    public int requestState = -1;
    public boolean enabled = false;
    protected boolean released = false;
    private boolean hasLoaded = false;
    protected int pageState = -3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri data;
        if (intent != null && intent.hasExtra("pay_result")) {
            if (requestCode == 10) {
                String payResult = intent.getExtras().getString("pay_result");
                if (payResult.equalsIgnoreCase("success")) {
                    this.notifyPayStatus("1", "0");
                } else if (payResult.equalsIgnoreCase("fail")) {
                    this.notifyPayStatus("0", "0");
                } else if (payResult.equalsIgnoreCase("cancel")) {
                    this.notifyPayStatus("2", "100011");
                }
            }
        }
        String shareType;
        // -1 is Activity.RESULT_OK, and request 17 finishing with 22 also counts as success. When
        // forwardActivityResult takes the result, the method returns before accountHelper sees it.
        if (resultCode == -1 || (requestCode == 17 && resultCode == 22)) {
            if (forwardActivityResult(requestCode, resultCode, intent)) {
                return;
            }

            // A share result (3) is reported whether or not it succeeded. The flag is read and
            // then cleared, so the next report starts from "0". A missing intent reports type
            // "06".
            if (requestCode == 3) {
                shareType = (intent == null) ? "06" : intent.getStringExtra("type");
                String str = buildStatusPlatJson(UserVipHelper.isFlag185() ? "1" : "0", shareType);
                UserVipHelper.setFlag185(false);
                webView.loadUrl("javascript:KgWebMobileCall.shareStatus(" + str + ")");
            } else if (requestCode == 1) {
                if (intent == null) {
                    return;
                }
                data = intent.getData();
                this.imagePath = KugouWebUtils.getFilePathFromUri(this.context, data);
                uploadImage(this.imagePath);
            } else if (requestCode == 2) {
                // Camera capture (2) is handled through imagePath, stored before the capture
                // started. Null means there is nothing to upload.
                if (this.imagePath == null) {
                    return;
                }
                uploadImage(this.imagePath);
            } else if (requestCode == 4) {
                if (intent.getData() == null) {
                    this.notifyRecordResult(0, "");
                    return;
                }
                // 保存图片
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    // The frame is compressed to JPEG at quality 50. Any failure while extracting
                    // or compressing reports status 0 to the page.
                    extractVideoFrame(intent).compress(Bitmap.CompressFormat.JPEG, 50, baos);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.notifyRecordResult(0, "");
                }
                // 转base64
                String base64 = HexUtils.encode(baos.toByteArray());
                if (StringUtils.isEmpty(base64)) {
                    this.notifyRecordResult(0, "");
                    return;
                }
                // The data URI prefix lets the page use the string directly as an image source.
                this.notifyRecordResult(1, "data:image/jpg;base64," + base64);
            }
        } else if (requestCode == 3) {
            shareType = (intent == null) ? "06" : intent.getStringExtra("type");
            String str = buildStatusPlatJson(UserVipHelper.isFlag185() ? "1" : "0", shareType);
            UserVipHelper.setFlag185(false);
            webView.loadUrl("javascript:KgWebMobileCall.shareStatus(" + str + ")");
        } else if (requestCode == 1) {
            sendUploadStatus(buildUploadJson("0", "1", String.valueOf(0), "", "", "用户没选择图片"));
        } else if (requestCode == 2) {
            sendUploadStatus(buildUploadJson("0", "1", String.valueOf(0), "", "", "用户取消拍照"));
        } else if (requestCode == 4) {
            notifyRecordResult(0, "");
        }
        if (this.accountHelper != null) {
            this.accountHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Status 1 carries the image in "url". Status 0 leaves out "url" and also deletes the cached
     * temp.mp4, so a failed or cancelled recording leaves no file behind.
     */
    private void notifyRecordResult(int status, String imgSrc) {
        JSONObject data = new JSONObject();
        try {
            data.put("status", status);
            if (!StringUtils.isEmpty(imgSrc)) {
                data.put("url", imgSrc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:KgWebMobileCall.kgREC(" + data.toString() + ")");
        if (status == 0) {
            File file = new File(CommonConstants.VIDEO_CACHE_DIR, "temp.mp4");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 将视频文件某一帧图片生成Bitmap
     */
    private Bitmap extractVideoFrame(Intent intent) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(context, intent.getData());
        long videoLen = 0;
        try {
            // extractMetadata returns null when the duration is unknown, and Long.valueOf then
            // throws NumberFormatException. In that case videoLen stays 0 and the first frame is
            // taken instead of the midpoint.
            videoLen = Long.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (NumberFormatException e) {
        }
        return media.getFrameAtTime(videoLen / 2);
    }

    @Override
    public void onStart() {
        registerReceivers();
        // Pairs with clearWebDelegate in onStop.
        WebDelegateHolder.setWebDelegate(this);
    }

    @Override
    public void onStop() {
        unregisterReceivers();
        // A positive mode puts the player back into channel mode when the page stops.
        if (this.mode > 0) {
            PlaybackServiceUtil.startChannelMode();
        }
        if (this.hasLoaded) {
            refreshEqState();
        }
        WebDelegateHolder.clearWebDelegate();
        PlaybackServiceUtil.resetPlayerTime();
        // The fields are nulled before the listeners are detached with null, so a repeated onStop
        // skips this.
        if (this.playbackCallback != null) {
            this.playbackCallback = null;
            PlaybackServiceUtil.addListener(null);
        }
        PlaybackServiceUtil.pauseRecord();
        if (this.playerManager != null) {
            this.playerManager = null;
            PlaybackServiceUtil.setFeeListener(null);
        }
        if (this.accountHelper != null) {
            this.accountHelper.onDestroy();
        }
        // Released and nulled so a later onStop does not release it again.
        if (localMusicHelper!=null){
            localMusicHelper.release();
            localMusicHelper=null;
        }
    }


    private DelegateFragment fragment;
    private static Stack<String> urlHistory;

    /**
     * The stack is created lazily and is static, so every instance and BackClickHandler share one
     * stack.
     */
    public static Stack<String> getUrlStack() {
        if (urlHistory == null) {
            urlHistory = new Stack<>();
        }
        return urlHistory;
    }


    /**
     * 充值状态
     */
    public void notifyPayStatus(String status, String errCode) {
        // Status "1" means success, "0" failure and "2" cancel. errCode is "0" on success.
        String str = buildErrorJson(status, errCode);
        webView.loadUrl("javascript:KgWebMobileCall.payStatus(" + str + ")");
        if (DebugLog.DEBUG) {
            DebugLog.e("bchen_vip2", str);
        }
    }

    public void openWusingPage(String way) {
        WusingPageHelper.openPage(fragment, context, way);
    }

    private void requestCameraPermission() {
        // The page always gets an answer through haveSysAccess: 1 on grant, 0 on denial.
        KGPermission.with(context)
                .runtime()
                .permission("android.permission.CAMERA")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // The dialog is shown only while the activity is alive. Exceptions are
                        // logged so the denial is still reported.
                        try {
                            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                                PermissionHandler.showCameraPermissionDialog(context, context.getString(com.zaltatro.viper.R.string.permission_denied_camera_realface));
                            }
                        } catch (Exception e2) {
                            DebugLog.logThrowable(e2);
                        }
                        notifyCameraAccess(0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        notifyCameraAccess(1);
                    }
                }).start();
    }

    private void notifyCameraAccess(int status) {
        JSONObject data = new JSONObject();
        try {
            data.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:KgWebMobileCall.haveSysAccess(" + data.toString() + ")");
    }

    private MeetByAccidentLogic localMusicHelper;

    private WusingHelper wusingHelper = new WusingHelper();

    public String getWusingInfo() {
        return wusingHelper.getInfo();
    }

    public void showWusing(final String jsonStr) {
        wusingHelper.show(context, jsonStr);
    }

    public String getWusingStatus() {
        return wusingHelper.getStatus();
    }


    /**
     * 获取我关注的人的userId列表
     */
    private LongSparseArray getFollowIdMap() {
        // Every followed user maps to 1. The request runs on the calling thread.
        LongSparseArray<Integer> array = new LongSparseArray<>();
        List<FollowUser> items = new UserListApi2().requestFollowList(0).getUsers();
        for (FollowUser item : items) {
            array.put(item.getUserId(), 1);
        }
        return array;
    }

    /**
     * 取消关注
     */
    private void cancelFollow(final long uid) {
        // Offline returns silently, and logged out opens the login page. Neither case notifies the
        // page.
        if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
            return;
        }
        if (!UserVipHelper.isLogin()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
            return;
        }
        fragment.enableRxLifeDelegate();
        // The request in map runs on the io thread, because the first subscribeOn decides where
        // just emits. doOnSubscribe runs under the later subscribeOn, so the progress dialog
        // appears on the main thread.
        Observable.just(uid).subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                fragment.showProgressDialog();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<Long, FollowStatusData>() {
            @Override
            public FollowStatusData call(Long uid) {
                // The map value is the follow state afterwards: 0 once the cancel succeeded, 1 if
                // it failed and the user is still followed.
                FriendAddProtocol protocol = new FriendAddProtocol();
                FollowResult2 result = protocol.request(0, uid);
                LongSparseArray<Integer> array = new LongSparseArray<>();
                if (result == null || !result.isSuccess()) {
                    array.put(uid, 1);
                    return new FollowStatusData(0, array);
                } else {
                    array.put(uid, 0);
                    return new FollowStatusData(1, array);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowStatusData>() {
            @Override
            public void call(FollowStatusData status) {
                if (status.getStatus() == 1) {
                    fragment.showSuccessedToast("取消关注成功");
                } else {
                    fragment.showFailToast("取消关注失败");
                }
                sendFollowStatus(status);
                fragment.dismissProgressDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                fragment.dismissProgressDialog();
                fragment.showFailToast("取消关注失败");
                notifyFollowFailed();
            }
        });
    }

    /**
     * 关注某人
     */
    public boolean follow(final long uid) {
        // Returns false when offline, or when not logged in, in which case the login page is
        // opened. Returns true once the request has been started. Neither early return sends a
        // status to the page.
        if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
            return false;
        }
        if (!UserVipHelper.isLogin()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
            return false;
        }
        fragment.enableRxLifeDelegate();
        // Same thread layout as cancelFollow: the request runs on io, while the progress dialog
        // and the result handling run on the main thread.
        Observable.just(uid).subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                fragment.showProgressDialog();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<Long, FollowStatusData>() {
            @Override
            public FollowStatusData call(Long uid) {
                UserRelationApi userRelationApi = new UserRelationApi();
                FollowResult2 result = userRelationApi.request(0, uid);
                final LongSparseArray<Integer> mapArray = new LongSparseArray<>();
                // On success the uid maps to 1 with status 1; on failure it maps to 0 with status
                // 0.
                if (result != null && result.isSuccess()) {
                    mapArray.put(uid, 1);
                    return new FollowStatusData(1, mapArray);
                } else {
                    mapArray.put(uid, 0);
                    return new FollowStatusData(0, mapArray);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowStatusData>() {
            @Override
            public void call(FollowStatusData status) {
                if (status.getStatus() == 1) {
                    fragment.showSuccessedToast("关注成功");
                } else {
                    fragment.showFailToast("关注失败");
                }
                sendFollowStatus(status);
                fragment.dismissProgressDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                fragment.dismissProgressDialog();
                fragment.showFailToast("关注失败");
                notifyFollowFailed();
            }
        });
        return true;
    }

    private void notifyFollowFailed() {
        // A failure carries no data, so the page receives an empty data array and the flow counts
        // stay as they are.
        FollowStatusData map = new FollowStatusData(0, null);
        sendFollowStatus(map);
    }

    /**
     * 关注结果返回
     */
    private void sendFollowStatus(final FollowStatusData status) {
        // Only successful results update the flow counts in FlowSpecialWebView.
        if (status.getStatus() == 1 && (this.webView instanceof FlowSpecialWebView)) {
            final FlowSpecialWebView web = (FlowSpecialWebView) this.webView;
            fragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    web.updateFlowCounts(status.getData());
                }
            });
        }
        // The payload looks like {"status":1,"data":[{"10086":"1"}]}: one single-key object per
        // uid, with key and value both strings. Null data gives an empty array.
        JSONObject data = new JSONObject();
        try {
            data.put("status", status.getStatus());
            JSONArray dataObj = new JSONArray();
            if (status.getData() != null) {
                int count = status.getData().size();
                for (int i = 0; i < count; i++) {
                    JSONObject object = new JSONObject();
                    object.put(String.valueOf(status.getData().keyAt(i)), String.valueOf(status.getData().valueAt(i)));
                    dataObj.put(object);
                }
            }
            data.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DebugLog.DEBUG) {
            DebugLog.log("asmith", data.toString());
        }
        webView.loadUrl("javascript:KgWebMobileCall.focusFriendStatus(" + data.toString() + ")");
    }

    /**
     * 处理关注/取消关注请求
     */
    private void handleFollowRequest(final String jsonStr) {
        if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
            return;
        }
        if (!UserVipHelper.isLogin()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            // getInt throws when type or focusuid is missing, which ends in a printed stack trace
            // with no page notification. Types other than 0 and 1 are ignored.
            int type = object.getInt("type");
            long uid = object.optLong("uid");
            int followUId = object.getInt("focusuid");
            if (type == 1) { //关注
                follow(followUId);
            } else if (type == 0) {
                cancelFollow(followUId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析参数后查询关注列表
     */
    private void handleUidQuery(String type) {
        try {
            // A parse failure still answers the page, with a failed status.
            JSONObject object = new JSONObject(type);
            long uid = object.optLong("uid");
            loadFollowList();
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFollowFailed();
        }
    }

    /**
     * 查询关注列表
     */
    private void loadFollowList() {
        fragment.enableRxLifeDelegate();
        // getFollowIdMap runs on the io scheduler. Any error answers the page with a failure.
        Observable.just(0).subscribeOn(Schedulers.io()).map(new Func1<Integer, FollowStatusData>() {
            @Override
            public FollowStatusData call(Integer integer) {
                LongSparseArray<Integer> array = getFollowIdMap();
                return new FollowStatusData(1, array);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowStatusData>() {
            @Override
            public void call(FollowStatusData status) {
                sendFollowStatus(status);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                notifyFollowFailed();
            }
        });
    }

    private void handleDiscoveryRefresh(String type) {
        try {
            JSONObject dataObj = new JSONObject(type);
            // optInt gives 0 when type is absent, so only an explicit 1 or 2 changes the loading
            // state.
            final int type2 = dataObj.optInt("type");
            if (type2 != 1 && type2 != 2) {
                return;
            }
            if (this.webView instanceof FlowSpecialWebView) {
                final FlowSpecialWebView flowWebView = (FlowSpecialWebView) this.webView;
                fragment.runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        flowWebView.setLoadingState(type2);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户关注数改变
     */
    public void notifyFollowChanged(long uid, boolean isAddFollow) {
        LongSparseArray<Integer> array = new LongSparseArray<>();
        if (isAddFollow) {
            array.put(uid, 1);
        } else {
            array.put(uid, 0);
        }
        // Status is always 1 here, so the change also updates the FlowSpecialWebView counts.
        FollowStatusData data = new FollowStatusData(1, array);
        sendFollowStatus(data);
    }
    private String getShoppingAppsInstalled() {
        JSONObject data = new JSONObject();
        try {
            // Each key is 1 if that package is installed, else 0. A JSON error still returns the
            // keys already put.
            data.put("tmall", DisplayUtils.isAppInstalled("com.tmall.wireless") ? 1 : 0);
            data.put("taobao", DisplayUtils.isAppInstalled("com.taobao.taobao") ? 1 : 0);
            data.put("jd", DisplayUtils.isAppInstalled("com.jingdong.app.mall") ? 1 : 0);
            data.put("pdd", DisplayUtils.isAppInstalled("com.xunmeng.pinduoduo") ? 1 : 0);
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return data.toString();
    }

    private void postStatusEvent(String jsonstr) {
        EventBus.getDefault().post(new WebUrlHolder(jsonstr));
    }

    private String getEmptyResult() {
        return "";
    }

    @Override
    public void onSongsLoaded(KGSong[] songs) {
    }

    @Override
    public void onPlaylistSongsLoaded(KGSong[] songs, long songListId, int flag) {
    }

    /**
     * 处理支付结果消息
     */
    private static class PayResultHandler extends Handler {
        private FlexoWebLogic logic;

        public PayResultHandler(FlexoWebLogic flexoWebLogic) {
            logic = new WeakReference<>(flexoWebLogic).get();
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (logic == null) {
                return;
            }
            // Message 1 carries the payment result string. 9000 is reported as success, 6001 as
            // cancel with code 100009, and any other number as failure with the code mapped by
            // AccountErrorUtil. A non-numeric status makes parseInt throw.
            if (message.what == 1) {
                String result = (String) message.obj;
                Log.d("jdoe", "strRet = " + result);
                // The start index skips the 13 characters of "resultStatus=" plus one more, so for
                // "resultStatus={9000};memo=" the slice runs from index 14 to the "};memo=" at 18,
                // giving "9000".
                String resultStatus = result.substring(result.indexOf("resultStatus=") + 14, result.indexOf("};memo="));
                if (resultStatus.equals("9000")) {
                    logic.notifyPayStatus("1", "0");
                } else {
                    int statusCode = Integer.parseInt(resultStatus);
                    if (statusCode == 6001) {
                        logic.notifyPayStatus("2", "100009");
                    } else {
                        logic.notifyPayStatus("0", "" + AccountErrorUtil.getErrorCode(statusCode));
                    }
                }
            }
        }
    }

    /**
     * Back press behaviour depends on backState. 0 pops the shared url stack and 1 walks the web
     * view history. 3 and 4 first ask through a dialog and then do what 0 or 1 would.
     */
    public static class BackClickHandler implements TitleBarDelegate.BackListener {

        private MessageDialog dialog;
        private String title = "";
        private int backState = 1;

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public void onBackClick(View view) {
            switch (backState) {
                case 0:
                    goBackInStack();
                    break;
                case 1:
                    tryGoBack();
                    break;
                case 3:
                case 4:
                    showExitDialog();
                    break;
            }
        }

        public BackClickHandler(WebUrlUtils webView, DelegateFragment fragment) {
            this.webView = webView;
            this.fragment = fragment;
        }

        private WebUrlUtils webView;
        private DelegateFragment fragment;

        public void setBackState(int state) {
            // States 0 and 1 are stored directly. State 2 is never stored; it turns the current
            // mode into its confirming form: 0 becomes 3, 1 becomes 4, 3 and 4 stay, anything else
            // becomes 4. Other values are ignored.
            switch (state) {
                case 0:
                    this.backState = state;
                    break;
                case 1:
                    this.backState = state;
                    break;
                case 2:
                    switch (backState) {
                        case 0:
                            backState = 3;
                            break;
                        case 3:
                            backState = 3;
                            break;
                        case 1:
                            backState = 4;
                            break;
                        case 4:
                            backState = 4;
                            break;
                        default:
                            backState = 4;
                            break;
                    }
                    break;
            }
        }

        private void showExitDialog() {
            // The dialog is reused. The title is refreshed on each show, and the listener reads
            // backState at click time.
            if (dialog == null) {
                dialog = new MessageDialog(fragment.getContext());
            }
            dialog.setMessage(this.title);
            dialog.setTitleVisible(false);
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    switch (backState) {
                        case 3:
                            dialog.dismiss();
                            goBackInStack();
                            break;
                        case 4:
                            dialog.dismiss();
                            tryGoBack();
                            break;
                    }
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            });
            dialog.show();
        }

        private void tryGoBack() {
            // goBack returns false when no web history remains, and then the page closes.
            if (!webView.goBack()) {
                finishActivity();
            }
        }

        /**
         * 从栈中取网址
         */
        private void goBackInStack() {
            Stack<String> urlStack = FlexoWebLogic.getUrlStack();
            if (urlStack != null && urlStack.size() > 0) {
                // pop removes the url, so each back press goes one step further. An empty stack
                // closes the page.
                String url = urlStack.pop();
                webView.loadUrl(url);
                if (DebugLog.DEBUG) {
                    DebugLog.d("dbg log 分类读取网址：" + url);
                }
            } else {
                finishActivity();
            }
        }

        private void finishActivity() {
            FragmentActivity fragmentActivity = fragment.getActivity();
            // Inside MediaActivity only the fragment is finished. Any other host activity is
            // finished as a whole.
            if (fragmentActivity instanceof MediaActivity) {
                fragment.finish();
            } else {
                fragmentActivity.finish();
            }
        }

    }

}

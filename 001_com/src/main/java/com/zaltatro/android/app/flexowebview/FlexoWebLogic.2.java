package com.zaltatro.android.app.flexowebview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.fragment.app.FragmentActivity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.event.PayStatusEvent;
import com.zaltatro.android.app.flexowebview.request.ProgressMultipartEntity;
import com.zaltatro.android.app.player.comment.helper.CommentImagePicker;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.gallery.GalleryUtil;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportOtherPlaylistFragment;
import com.zaltatro.android.netmusic.discovery.flow.entity.AuthorInfo;
import com.zaltatro.android.netmusic.discovery.flow.event.ArticleCountEvent;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebView;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.useraccount.app.openplatform.OpenPlatformAuthPresenter;
import com.zaltatro.common.useraccount.error.AccountErrorUtil;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.player.KGKey;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.breakin.BreakInFragment;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexoWebLogic extends BaseWebLogic implements ProgressMultipartEntity.ProgressListener,
        NetRequestor.RequestCallback {
    private static final String TAG = "FlexoWebLogic";
    private boolean awaitingMetaChanged;
    private MeetByAccidentLogic localMusicHelper;
    private OpenPlatformAuthPresenter accountHelper;
    public int sourceType = -1;
    public boolean closeOnBack = false;
    protected boolean eqEnabled = false;
    protected int loadState = -3;
    private DelegateFragment fragment;
    private Context context;
    private BackClickHandler callback;

    private static class PayResultHandler extends Handler {
        private FlexoWebLogic hostLogic;

        public PayResultHandler(FlexoWebLogic logic) {
            WeakReference<FlexoWebLogic> reference = new WeakReference<FlexoWebLogic>(logic);
            hostLogic = reference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (hostLogic == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    String strRet = (String) msg.obj;
                    Log.d("paydev", "strRet = " + strRet);
                    int i = strRet.indexOf("resultStatus=");
                    int j = strRet.indexOf("};memo=");
                    // skips "resultStatus={" before the status code
                    String resultStatus = strRet.substring(i + 14, j);
                    if (resultStatus.equals("9000")) {
                        hostLogic.notifyPayStatus("1", "0");
                    } else {
                        int status = Integer.parseInt(resultStatus);
                        if (status == 6001) {
                            hostLogic.notifyPayStatus("2", "100009");
                        } else {
                            hostLogic.notifyPayStatus("0", "" + AccountErrorUtil.getErrorCode(status));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    private void handleCloseWebview(String params) {
        DelegateFragment current = this.fragment;
        if (current instanceof KGFelxoWebFragment) {
            ((KGFelxoWebFragment) KGFelxoWebFragment.class.cast(current)).onCloseWebView(params);
        }
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                object.optInt("status");
                object.optInt("error_code");
                String errorMsg = object.optString("error_msg");
                if (object.optInt("close_webview", 0) == 1) {
                    ToastUtils.show(context, errorMsg);
                    this.fragment.finish();
                    if (this.fragment.getDelegate() == null) {
                        this.fragment.getActivity().finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void ensureLocalMusicHelper() {
        if (localMusicHelper == null) {
            DelegateFragment current = this.fragment;
            if (current instanceof AbsFlexoLogicFragment) {
                localMusicHelper = new MeetByAccidentLogic((AbsFlexoLogicFragment) current);
            }
        }
    }

    public void pickImage(final String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("log.test", "callForImagePicker(" + params + ")");
        }
        try {
            JSONObject object = new JSONObject(params);
            switch (object.optInt("type")) {
                case 1:
                    CommentImagePicker.pick(fragment, 7, CommentImagePicker.CAMERA_OPTIONS);
                    break;
                case 2:
                    CommentImagePicker.pick(fragment, 6, GalleryUtil.getPickerOptions());
                    break;
                default:
                    CommentImagePicker.pickWithChooser("\u83b7\u53d6\u56fe\u7247", fragment, 6,
                            GalleryUtil.getPickerOptions(), 7, CommentImagePicker.CAMERA_OPTIONS);
            }
        } catch (JSONException e) {
            return;
        }
    }

    private String[] parseTypeAndUrl(String url) {
        String output = "";
        String type = "0";
        try {
            JSONObject jSONObject = new JSONObject(url);
            output = jSONObject.optString("url");
            type = jSONObject.optInt("type") + "";
            if (TextUtils.isEmpty(output)) {
                output = url;
                type = "0";
            } else {
                output = extractUrl(output);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
            output = url;
            type = "0";
        }
        return new String[]{type, output};
    }

    public static String extractUrl(String input) {
        Matcher mMatcher = Patterns.WEB_URL.matcher(input);
        if (mMatcher.find()) {
            return mMatcher.group();
        }
        return "";
    }

    private void openImportPlaylist(String type, String url) {
        Bundle bundle = new Bundle();
        if (DebugLog.DEBUG) {
            DebugLog.d("importdev_url", " url : " + url);
        }
        bundle.putString("url", url);
        bundle.putString("type", type);
        int typeRes = type.equals("1") ? com.zaltatro.viper.R.string.kg_import_playlist_type_wangyi
                : type.equals("2") ? com.zaltatro.viper.R.string.kg_import_playlist_type_kuwo
                : type.equals("3") ? com.zaltatro.viper.R.string.kg_import_playlist_type_qqmusic
                : com.zaltatro.viper.R.string.kg_import_playlist_type_other;
        // the url's host decides the source when there is a url
        int sourceRes = !TextUtils.isEmpty(url)
                ? !TextUtils.isEmpty(url) && url.toLowerCase().contains("qq.com")
                ? com.zaltatro.viper.R.string.kg_import_playlist_type_qqmusic
                : url.toLowerCase().contains("music.163.com") ? com.zaltatro.viper.R.string.kg_import_playlist_type_wangyi
                : url.toLowerCase().contains("m.kuwo.cn") ? com.zaltatro.viper.R.string.kg_import_playlist_type_kuwo
                : com.zaltatro.viper.R.string.kg_import_playlist_type_other : typeRes;
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.IMPORT_OTHER_PLAYLIST)
                .setSvar1(context.getString(sourceRes)));
        if (fragment.getActivity() instanceof MediaActivity) {
            fragment.replaceFragment(ImportOtherPlaylistFragment.class, bundle);
        } else {
            FragmentLauncher.launch(ImportOtherPlaylistFragment.class, bundle);
            fragment.getActivity().finish();
        }
    }

    private void loginByPartner(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int partner = jsonObject.optInt("partner");
            accountHelper = new OpenPlatformAuthPresenter(fragment.getActivity(), webHost);
            switch (partner) {
                case 1:
                    accountHelper.startLogin();
                    break;
                case 2:
                    accountHelper.startOpenPlatformAuth();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    public String getPaySignature(String params) {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "HiFiGetSigns json:" + params);
        }
        String resultStr = "";
        try {
            JSONObject object = new JSONObject(params);
            int keyType = object.optInt("keyType");
            object.remove("keyType");
            String keyMD5 = "";
            if (keyType == 1) {
                int paytype = object.optInt("paytype");
                int month = object.optInt("month");
                int viptype = object.optInt("viptype");
                long kugouid = object.optLong("kugouid");
                int pid = object.optInt("pid");
                String sources = object.optString("sources");
                long time = object.optLong("time");
                String temp = String.valueOf(paytype) + String.valueOf(pid) + sources + String.valueOf(month)
                        + String.valueOf(kugouid) + String.valueOf(viptype) + String.valueOf(time);
                Md5Helper md5 = new Md5Helper();
                keyMD5 = md5.getMd5(temp, "UTF-8");
                object.put("key", keyMD5);
                object.put("sync_url", object.optString("sync_url"));
                object.put("cancel_url", object.optString("cancel_url"));
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "keyMD5:" + keyMD5);
                }
            } else if (keyType == 2) {
                long kugouid = object.optLong("kugouid");
                long time = object.optLong("time");
                String temp = String.valueOf(kugouid) + String.valueOf(time);
                Md5Helper md5 = new Md5Helper();
                keyMD5 = md5.getMd5(temp, "UTF-8");
                object.put("key", keyMD5);
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "keyMD5:" + keyMD5);
                }
            } else if (keyType == 3) {
                long kugouid = object.optLong("kugouid");
                long time = object.optLong("time");
                String temp = String.valueOf(kugouid) + String.valueOf(time);
                Md5Helper md5 = new Md5Helper();
                keyMD5 = md5.getMd5(temp, "UTF-8");
                object.put("key", keyMD5);
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "keyMD5:" + keyMD5);
                }
            }
            String code = KGKey.encryptPAY(object.toString());
            JSONObject result = new JSONObject();
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "\u52a0\u5bc6data=" + object.toString() + " \u751f\u6210code:" + code);
            }
            result.put("code", code);
            resultStr = result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "resultStr:" + resultStr);
        }
        return resultStr;
    }

    private void createViewAndJumpTo(String params) {
        if (!TextUtils.isEmpty(params)) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "createViewAndJumpTo json:" + params);
            }
            try {
                JSONObject json = new JSONObject(params);
                String jumpStr = json.optString("jumpString");
                String otherStr = json.optString("otherParams");

                int stage = 0, taskid = 0;
                if (!TextUtils.isEmpty(otherStr)) {
                    JSONObject object = new JSONObject(json.getString("otherParams"));
                    stage = object.optInt("stage");
                    taskid = object.optInt("taskid");
                }

                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "createViewAndJumpTo jumpString:" + jumpStr + " stage:" + stage + " taskid:" + taskid);
                }
                if (jumpStr.startsWith("http://") || jumpStr.startsWith("https://")) {
                    KugouWebUtils.startWebActivityWithMenu(fragment.getActivity(), "", jumpStr, false, false);
                    updateTaskState(taskid);
                } else if ("com.zaltatro.android.netmusic.bills.SpecialDetailFragment".equals(jumpStr)) {
                    Bundle args = new Bundle();
                    args.putInt("specialid", 651565);
                    args.putBoolean("isauto_play", true);
                    args.putBoolean("from_welfare", true);
                    args.putInt("welfare_taskid", taskid);
                    openFragmentByName(args, jumpStr);
                } else if ("com.zaltatro.hw.app.fragment.ViperMainFragment".equals(jumpStr)) {
                    updateTaskState(taskid);
                    finishPage();
                } else if ("com.zaltatro.hw.app.breakin.BreakInFragment".equals(jumpStr)) {
                    updateTaskState(taskid);
                    openFragmentByName(null, jumpStr);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setClassName(fragment.getActivity(), jumpStr);
                    fragment.getActivity().startActivity(intent);
                    updateTaskState(taskid);
                    finishPage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openFragmentByName(Bundle args, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            Class fragmentClass = Class.forName(name);
            if (fragment.getActivity() instanceof MediaActivity) {
                fragment.replaceFragment(fragmentClass, args);
            } else {
                FragmentLauncher.launch(fragmentClass, args);
                fragment.getActivity().finish();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openBreakIn() {
        if (fragment.getActivity() instanceof MediaActivity) {
            fragment.replaceFragment(BreakInFragment.class, null);
        } else {
            Class fragmentClass = BreakInFragment.class;
            Bundle data = null;
            FragmentLauncher.launch(fragmentClass, data);
            fragment.getActivity().finish();
        }
    }

    private void updateTaskState(int taskid) {
        if (taskid != 4) {
            UserCenterManager.getInstance().completeTask(taskid);
        }
    }

    private void finishPage() {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MediaActivity) {
            fragment.finish();
        } else {
            activity.finish();
        }
    }

    private void applyWebType(String params) {
        try {
            final int type = new JSONObject(params).optInt("type", -1);
            if (this.webHost instanceof TypedWebHost) {
                final TypedWebHost host = (TypedWebHost) this.webHost;
                fragment.runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        host.onTypeChanged(type);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setKgPublicStyle(String params) {
        try {
            final int style = new JSONObject(params).optInt("isKgPublicStyle", -1);
            if (this.webHost instanceof FlowSpecialWebView) {
                final FlowSpecialWebView host = (FlowSpecialWebView) this.webHost;
                fragment.runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        host.setPublicStyle(style);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postArticleCounts(String params) {
        try {
            JSONObject object = new JSONObject(params);
            int artId = object.optInt("artId", -1);
            int commentNum = object.optInt("commentNum", -1);
            int readNum = object.optInt("readNum", -1);
            int likeNum = object.optInt("likeNum", -1);
            int shareNum = object.optInt("shareNum", -1);
            String flowKey = fragment.getArguments().getString("flow_key", "");
            if (artId >= 0 && (commentNum >= 5 || readNum >= 5 || likeNum >= 5 || shareNum >= 5)
                    && !TextUtils.isEmpty(flowKey)) {
                ArticleCountEvent event = new ArticleCountEvent(artId);
                event.flowKey = flowKey;
                event.commentNum = commentNum;
                event.readNum = readNum;
                event.likeNum = likeNum;
                event.shareNum = shareNum;
                EventBus.getDefault().post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setFlowShowState(String params) {
        try {
            final int isShow = new JSONObject(params).optInt("isShow", -1);
            if ((isShow == 1 || isShow == 2) && this.webHost instanceof FlowSpecialWebView) {
                final FlowSpecialWebView host = (FlowSpecialWebView) this.webHost;
                fragment.runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        host.setShowState(isShow);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setFlowAuthorInfo(String params) {
        try {
            JSONObject object = new JSONObject(params);
            long userId = object.optLong("userId", -1L);
            if (userId > 0L) {
                final AuthorInfo info = new AuthorInfo(userId);
                info.isAuthenticated = object.optInt("isAuthen", -1) == 1;
                info.userName = object.optString("userName", "");
                info.otherInfo = object.optString("otherInfo", "");
                info.headPic = object.optString("headPic", "");
                if (this.webHost instanceof FlowSpecialWebView) {
                    final FlowSpecialWebView host = (FlowSpecialWebView) this.webHost;
                    fragment.runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            host.setAuthorInfo(info);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void payMusicFees(String params) {
        ImageLoadHelper.startMusicFeesPay(fragment.getContext(), fragment.getSourcePath(), getPagePathWithIndex(sourceType),
                params, fragment.getContext().getMusicFeesDelegate(), null);
        awaitingMetaChanged = true;
    }

    private void postPayStatus(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            int status = new JSONObject(params).optInt("status");
            EventBus.getDefault().post(new PayStatusEvent(status));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String switchToIndex(DelegateFragment target, String params) {
        try {
            JSONObject object = new JSONObject(params);
            int index = object.optInt("resumeIndex", 0);
            boolean anim = object.optInt("anim", 0) == 1;
            WebFragmentManager mng = WebFragmentManager.getInstance();
            mng.dispatchToFragment(target, index, anim);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return "";
    }

    private String reloadIndex(String params) {
        try {
            JSONObject object = new JSONObject(params);
            int index = object.optInt("reloadIndex", 0);
            WebFragmentManager mng = WebFragmentManager.getInstance();
            mng.reloadFragment(index);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return "";
    }

    private String setPageCount(String params) {
        try {
            JSONObject object = new JSONObject(params);
            int count = object.optInt("count", 0);
            WebFragmentManager mng = WebFragmentManager.getInstance();
            mng.finishFragments(count);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return "";
    }

    private String openWebActivity(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String url = object.optString("url");
            boolean canSwipe = object.optInt("anim", 1) == 1;
            Intent intent = new Intent(fragment.getContext(), KGFlexoWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("web_url", url);
            bundle.putBoolean("extra_full_page_transparent", true);
            bundle.putBoolean("canSwipe", canSwipe);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return "";
    }

    private String applyWebStyle(String params) {
        String result = "";
        try {
            JSONObject json = new JSONObject(params);
            int fullScreen = json.optInt("isFullScreen", 0);
            if (fullScreen == 1 && Build.VERSION.SDK_INT >= 19) {
                webHost.enterFullScreen();
            } else {
                webHost.exitFullScreen();
            }
            if (json.has("isHideTitleBar")){
            boolean isHideTitle = json.optInt("isHideTitleBar", 0)==1;
            boolean isShowArrow = json.optInt("isShowArrow", 0)==1;
            webHost.setTitleBar(isHideTitle,isShowArrow);
            }
            if (json.has("backgroundColor")) {
                String backgroundColor = json.optString("backgroundColor");
                int backgroundOpacity = json.optInt("backgroundOpacity", 100);
                int backAlpha = (int) (backgroundOpacity * 255f / 100);
                backgroundColor = String.valueOf(backgroundColor);
                int valueColor = Integer.valueOf(backgroundColor, 16);
                valueColor = backAlpha << 24 | (valueColor & 0x00ffffff);
                webHost.setTitleBarColor(valueColor);
            }
            if (json.has("fontColor")) {
                String fontColor = json.optString("fontColor");
                int fontOpacity = json.optInt("fontOpacity", 100);
                int fontAlpha = (int) (fontOpacity * 255f / 100);
                fontColor = String.valueOf(fontColor);
                int valueColor = Integer.valueOf(fontColor, 16);
                valueColor = fontAlpha << 24 | (valueColor & 0x00ffffff);
                webHost.setTitleFontColor(valueColor);
            }
            JSONObject status = new JSONObject();
            status.put("status", 1);
            result = status.toString();
        } catch (Exception e) {
        }
        return result;
    }

    private void callJavascript(String method, int status, String operation) {
        try {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "javascript:" + method + "(" + new JSONObject().put("status", status).put("operation", operation).toString() + ")");
            }
            webHost.loadUrl("javascript:" + method + "(" + new JSONObject().put("status", status).put("operation", operation).toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

package com.zaltatro.android.app.flexowebview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import com.facedetect.FaceDetectLauncher;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.command.WebActionRegistry;
import com.zaltatro.android.app.flexowebview.feature.WebFeatureHelper;
import com.zaltatro.android.app.flexowebview.request.ProgressMultipartEntity;
import com.zaltatro.android.app.flexowebview.utils.OfflinePkgCacheMgr;
import com.zaltatro.android.app.setting.ParentalPatternStateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.musiccloud.bean.StringHolder;
import com.zaltatro.android.ugc.wusing.WusingHelper;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.EventCallback;
import com.zaltatro.common.event.EventReporter;
import com.zaltatro.common.event.statistics.PlayStatisticsListener;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.useraccount.app.openplatform.OpenPlatformAuthPresenter;
import com.zaltatro.common.useraccount.event.RecoverAccountEvent;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.CacheUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.x86so.X86SoHelper;
import com.zaltatro.common.web.WebLogicBase;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.c.PlayStatusCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.util.ViperUtils;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.Stack;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexoWebLogic extends WebLogicBase
    implements ProgressMultipartEntity.ProgressListener, NetRequestor.RequestCallback {

  private static final String TAG = "f";

  private DelegateFragment fragment;

  private BackClickHandler callback;

  private EventReporter eventPoster;

  public int sourceType = -1;

  public boolean closeOnBack = false;

  protected boolean eqEnabled = false;

  private boolean hasLoaded = false;

  private Context context;

  private static Stack<String> urlHistory;

  protected int loadState = -3;

  private PlayStatusCallback playbackCallback;

  private OpenPlatformAuthPresenter accountHelper;

  private String imagePath;

  private int mode;

  private EmptyPlayerCallback playerManager;

  private String cachedData = "";

  private TitleBarDelegate.BackListener backClickListener = new TitleBarDelegate.BackListener() {
    @Override
    public void onBackClick(View v) {
      final Stack<String> stack = getUrlStack();
      if (stack != null && stack.size() > 0) {
        String url = stack.pop();
        webCallback.loadUrl(url);
        if (DebugLog.enabled) {
          DebugLog.debug("dev_nav log 分类读取网址：" + url);
        }
      } else {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MediaActivity) {
          fragment.finish();
        } else {
          activity.finish();
        }
      }
    }
  };

  private boolean clipboardBusy = false;

  private MeetByAccidentLogic localMusicHelper;

  private long contentLength;

  private String cachedUrl = "";

  private EventCallback eventListener;

  private boolean awaitingMetaChanged;

  private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.zaltatro.viper.user_login_success".equals(action)) {
        //flexoWeb登录后刷新登录状态
        String json = getLoginStatus(1);
        webCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + json + ")");
      } else if ("com.zaltatro.viper.user_logout".equals(action)) {
        //flexoWeb登出后刷新登录状态
        String json = getLoginStatus(0);
        webCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + json + ")");
      } else if ("com.zaltatro.viper.net_mode_changed_action".equals(action)) {
        webCallback.reload();
      } else if (RegBaseFragment.ACTION_REGISTER_SUCCESS.equals(action)) {
        String json = getLoginStatus(1);
        webCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + json + ")");
      } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
        String statusJson = "";
        //当前播放状态
        if (PlaybackServiceUtil.isPlaying()) {
          statusJson = getPlaybackInfo("1");
        } else if (PlaybackServiceUtil.isPaused()) {
          statusJson = getPlaybackInfo("4");
        } else if (PlaybackServiceUtil.isBuffering()) {
          statusJson = getPlaybackInfo("3");
        } else if (!PlaybackServiceUtil.hasCurrentTrack()) {
          statusJson = getPlaybackInfo("5");
        } else {
          statusJson = getPlaybackInfo("2");
        }
        //刷新播放状态
        webCallback.loadUrl("javascript:KgWebMobileCall.playStatus(" + statusJson + ")");
      } else if ("com.zaltatro.android.action.wxpay.result".equals(action)) {
        int code = intent.getIntExtra("resultCode", 1);
        String prepayId = intent.getStringExtra("prepayId");
        if (TextUtils.isEmpty(prepayId)) {
          return;
        }
        Log.e("dev_pay", code + " " + prepayId);
        if (code == 0) {
          notifyPayStatus("1", 0 + "");
        } else if (code == -2) {
          notifyPayStatus("2", "100010");
        } else {
          if (code == -1) {
            showErrorDialog(null);
          } else {
            switch (code) {
              case -5:
                showErrorDialog("请升级微信后使用");
                break;
              case -4:
                showErrorDialog("请安装微信后使用");
                break;
              case -3:
                showErrorDialog("启动微信客户端失败");
                break;
              default:
                break;
            }
          }
          if (code != -6) {
            notifyPayStatus("0", AccountErrorUtil.getWxErrorMessage(code));
          }
        }
      } else if ("new_song_select_exit_fragment".equals(action)) {
        String statusJson = "";
        //当前播放状态
        if (PlaybackServiceUtil.isPlaying()) {
          statusJson = getPlaybackStatus("1");
        } else if (PlaybackServiceUtil.isPaused()) {
          statusJson = getPlaybackStatus("4");
        } else if (PlaybackServiceUtil.isBuffering()) {
          statusJson = getPlaybackStatus("3");
        } else if (!PlaybackServiceUtil.hasCurrentTrack()) {
          statusJson = getPlaybackStatus("5");
        } else {
          statusJson = getPlaybackStatus("2");
        }
        //刷新播放状态
        webCallback.loadUrl("javascript:KgWebMobileCall.historyPlayStatus(" + statusJson + ")");
        if (DebugLog.enabled) {
          DebugLog.debug("dev_nav log 回调内嵌页:" + statusJson);
        }
      } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
        if (awaitingMetaChanged) {
          awaitingMetaChanged = false;
          openLyricMaker();
        }
      } else if ("com.zaltatro.android.music.playerror".equals(action)) {
        awaitingMetaChanged = false;
      } else if ("com.zaltatro.android.action.ksmodule.status".equals(action)) {
        String json = "";
        int ks_status = intent.getIntExtra("KS_STATUS", -1);
        int ks_type = intent.getIntExtra("KS_TYPE", -1);
        json = getIdentificationStatus(ks_status);
        if (DebugLog.enabled) {
          DebugLog.error(TAG, "jsonStr=" + json);
        }
        int err_code = intent.getIntExtra("KS_ERR_CODE", -1);
        String err_msg = intent.getStringExtra("KS_ERR_MSG");
        String meglvie_data = intent.getStringExtra("KS_DATA");
        String bizToken = intent.getStringExtra("KS_TOKEN");
        if (ks_type == 0) {
          json = getIdentificationStatus(ks_status);
          webCallback.loadUrl("javascript:KgWebMobileCall.faceIdentificationStatus(" + json + ")");
          CacheManager.get(FlexoWebLogic.this.context)
              .put(String.valueOf(UserVipHelper.getLoginUserId()), ks_status);
        } else if (ks_type == 1) {
          json = getIdentificationStatus(ks_status);
          webCallback.loadUrl("javascript:KgWebMobileCall.meetFaceIdentificationStatus(" + json + ")");
        } else if (ks_type == 101) {
          json = buildFaceResultJson(ks_status, err_code, err_msg, meglvie_data, bizToken);
          webCallback.loadUrl("javascript:KgWebMobileCall.megviiFaceCallback(" + json + ")");
        }
        if (DebugLog.enabled) {
          DebugLog.error(TAG, "jsonStr=" + json);
        }
      } else if ("com.zaltatro.viper.video_play_complete".equals(action)) {
        boolean isFinish = intent.getBooleanExtra("taskFinish", false);
        String connectId = intent.getStringExtra("connectId");
        String adId = intent.getStringExtra("adId");
        boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
        if (DebugLog.isEnabled()) {
          DebugLog.verbose(TAG,
              "VIDEO_PLAY_COMPLETE_ACTION taskFinish:" + isFinish + " connectId:" + connectId + " adId:" + adId
                  + " isPlaying:" + isPlaying);
        }
        if (isPlaying && !PlaybackServiceUtil.isPlaying()) {
          PlaybackServiceUtil.play();
        }
        JSONObject result1 = new JSONObject();
        try {
          result1.put("finish", isFinish);
          result1.put("connectId", connectId);
          result1.put("adId", adId);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        webCallback
            .loadUrl("javascript:KgWebMobileCall.adVideoPlayStatus(" + result1.toString() + ")");
      }
    }
  };

  private WusingHelper wusingHelper = new WusingHelper();

  private static class PayResultHandler extends Handler {

    private FlexoWebLogic logicHelper;

    public PayResultHandler(FlexoWebLogic obj) {
      logicHelper = new WeakReference<>(obj).get();
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (logicHelper == null) {
        return;
      }
      switch (msg.what) {
        case 1: {
          // 获取交易状态码
          String strRet = (String) msg.obj;
          Log.d("dev_pay","strRet = "+strRet);
          // 跳过 "resultStatus={" 取出状态码
          String resultCode = strRet.substring(strRet.indexOf("resultStatus=") + 14,strRet.indexOf("};memo="));
          if(resultCode.equals("9000")){
            logicHelper.notifyPayStatus("1",0+"");
          }else {
            int code = Integer.parseInt(resultCode);
            switch (code){
              case 6001:
               logicHelper.notifyPayStatus("2","100009");
              break;
              default:
                logicHelper.notifyPayStatus("0",AccountErrorUtil.getPayErrorMessage(code)+"");
                break;
            }
          }
        }

        return;
      }
    }
  }

  public void setHideTitle(boolean b) {
    this.closeOnBack = b;
  }

  public FlexoWebLogic(WebUrlUtils urlHelper, final DelegateFragment fragment2) {
    super(urlHelper);
    this.fragment = fragment2;
    context = fragment2.getApplicationContext();
    eventPoster = new PlayStatisticsListener(context);
    callback = new BackClickHandler(webCallback, fragment2);
    initLogicHelper();
  }

  private void sendCancellationAccount(String jsonStr) {
    if (TextUtils.isEmpty(jsonStr)) {
      return;
    }
    try {
      JSONObject jb = new JSONObject(jsonStr);
      long kugouid = jb.optLong("kugouid", 0);
      int stauts = jb.optInt("status", 0);
      String fr = jb.optString("fr");
      KGIntent intent = new KGIntent("com.zaltatro.viper.cancellation_account");
      intent.putExtra("kugouid", kugouid);
      intent.putExtra("status", stauts);
      intent.putExtra("fr", fr);
      BroadcastUtils.send(intent);
    } catch (Exception e) {
    }
  }

  private void startFaceVerify(String jsonStr) {
    if (!X86SoHelper.isX86Player()) {
      if (Build.VERSION.SDK_INT >= 18) {
        try {
          JSONObject jb = new JSONObject(jsonStr);
          String biz_token = jb.optString("biz_token");
          String biz_no = jb.optString("biz_no");
          String request_id = jb.optString("request_id");
          if (DebugLog.enabled) {
            DebugLog.error(TAG, "parseKSJson:biz_token=" + biz_token + ",biz_no=" + biz_no
                + ",request_id=" + request_id);
          }
          //调用人脸识别
          FaceDetectLauncher
              .start(biz_token, 101, "", "", fragment.getActivity());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  //生成底层返回的json
  private String buildFaceResultJson(int status, int err_code, String err_msg, String meglvie_data,
      String biz_token) {
    JSONObject result = new JSONObject();
    try {
      result.put("status", status);
      result.put("err_code", String.valueOf(err_code));
      result.put("err_msg", err_msg);
      result.put("meglive_data", meglvie_data);
      result.put("biz_token", biz_token);
    } catch (JSONException e) {
      DebugLog.printStackTrace(e);
    }
    return result.toString();
  }


  private void postCodeEvent(String jsonStr) {
    if (!TextUtils.isEmpty(jsonStr)) {
      String code = null;
      try {
        JSONObject jb = new JSONObject(jsonStr);
        code = jb.optString("code");
        EventBus.getDefault().post(new StringHolder(code));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public String readClipboard(String jsonStr) {
    if (fragment == null || fragment.getContext() == null) {
      return "";
    }
    if (clipboardBusy) {
      return "";
    }
    String value = null;
    try {
      if (DebugLog.enabled) {
        DebugLog.verbose(TAG, "json:  " + jsonStr);
      }
      JSONObject params = new JSONObject(jsonStr);
      int type = params.optInt("type", 0);
      if (type == 1) {
        //修改剪切板
        value = params.optString("str", "");
        CacheUtils.copyToClipboard(fragment.getContext(), value);
      } else {
        //读取剪切板为异步，成功后 回调给网页
        ThreadUtil2.post(new Runnable() {
          @Override
          public void run() {
            clipboardBusy = true;
            CacheUtils
                .readClipboard(fragment.getContext(), new CacheUtils.ClipboardCallback() {
                  @Override
                  public void onReadSuccess(String value) {
                    clipboardBusy = false;
                    if (webCallback != null) {
                      JSONObject params1 = new JSONObject();
                      try {
                        params1.put("status", 1);
                        params1.put("value", value);
                        webCallback.loadUrl(
                            "javascript:KgWebMobileCall.getClipBoardValueCallback(" + params1
                                .toString() + ")");
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                    }
                  }

                  @Override
                  public void onReadFailed() {
                    clipboardBusy = false;
                    if (webCallback != null) {
                      JSONObject params1 = new JSONObject();
                      try {
                        params1.put("status", 0);
                        params1.put("err_code", 20006);
                        webCallback.loadUrl(
                            "javascript:KgWebMobileCall.getClipBoardValueCallback(" + params1
                                .toString() + ")");
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                });
          }
        });
      }
    } catch (Exception e) {
      if (DebugLog.enabled) {
        e.printStackTrace();
      }
    }
    //读取需要异步方法返回，同步就直接改剪切板就行
    return "";
  }

  private void finishWithTicket(String jsonStr) {
    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      int close = jsonObject.optInt("close");
      String ticket = jsonObject.optString("ticket");
      if (close != 1) {
        if (fragment instanceof KGFelxoWebFragment) {
          ((KGFelxoWebFragment) fragment).setLoginResultData(ticket);
        }
      }
      fragment.finish();
      if (fragment.getDelegate() == null) {
        fragment.getActivity().finish();
      }
    } catch (JSONException e) {
      DebugLog.printStackTrace(e);
    }
  }

  @Override
  public String handleCommand(int tag , String json){
    if (DebugLog.enabled) {
      DebugLog.info("dev_web", "KugouTingWebLogic-->superCall,cmd=" + tag + "tjson=" + json);
    }
    switch (tag){
      case 102:
        handleCmd102(json);
        break;
      case 103:
        handleCmd103();
        break;
      case 107:
        handleCmd107(json);
        break;
      case 108:
        webCallback.openFeesPage(fragment.getContext(),fragment.getSourcePath(),getPagePathWithIndex(sourceType),json,fragment.getContext().getMusicFeesDelegate(),webCallback);
        break;
      case 111:
        handleCmd111(json);
        break;
      case 114:
        handleCmd114(json);
        break;
      case 115:
        if (!TextUtils.isEmpty(fragment.getSourcePath()) && fragment.getSourcePath().contains("音乐杂志")) {
          BackgroundServiceUtil.trace(new ItemTask(fragment.getContext(), EasyTraceEvent.SHARE)
              .setFo(ViperUtils.getPagePath() + "/分享"));
        }
        handleShare(json);
        break;
      case 116:
        handleCmd116(json);
        break;
      case 117:
        handleCmd117(json);
        break;
      case 119:
        handleCmd119(json);
        break;
      case 123:
        handleCmd123(json);
        break;
      case 125:
        return jsParamsHelper.handle(json);
      case 126:
        webCallback.handleCmd126(json);
        break;
      case 127:
        handleCmd127(json);
        break;
      case 128:
        webCallback.handleCmd128(json);
        break;
      case 131:
        handleCmd131(json);
        break;
      case 133:
        handleCmd133(json);
        break;
      case 138:
        return handleCmd138(json);
      case 142:
        handleCmd142(json);
        break;
      case 146:
        handleCmd146(json);
        break;
      case 147:
        handleCmd147(json);
      case 148:
        return handleCmd148(json);
      case 149:
        handleCmd149(json);
        break;
      case 150:
        return handleCmd150(json);
      case 152:
        return handleCmd152(json);
      case 158:
        handleCmd158(json);
        break;
      case 166:
      case 602:
        handleCmd166(json);
        break;
      case 173:
        if (DebugLog.enabled) {
          DebugLog.verbose(TAG, "getSigns()  + isUseOleSigns:" + hasWebUrlKeyword());
        }
        if (hasWebUrlKeyword()) {
          return buildSigns(json);
        } else {
          return buildSignedParams(json);
        }
      case 174:
        handleCmd174(json);
        break;
      case 177:
        handleCmd177(json);
        break;
      case 180:
      case 221:
      case 10003:
        break;
      case 182:
        handleCmd182(json);
        break;
      case 186:
        KugouWebUtils.callJsCallbackAsync(json,webCallback);
        return "AndroidCallback";
      case 187:
        handleCmd187(json);
        break;
      case 188:
        handleCmd188(json);
        break;
      case 192:
        handleCmd192(json);
        break;
      case 193:
        handleCmd193(json);
        break;
      case 194:
        handleCmd194(json);
        break;
      case 195:
        handleCmd195(json);
        break;
      case 198:
        handleCmd198();
        break;
      case 210:
        handleCmd210(json);
        return "{\"isKgPublicStyle\":\"1\"}";
      case 213:
        webCallback.handleCmd213(json);
        break;
      case 214:
        webCallback.handleCmd214(json);
        break;
      case 218:
        handleCmd218(json);
        break;
      case 219:
        handleCmd219(json);
        break;
      case 224:
        handleCmd224(json);
        break;
      case 225:
        KugouWebUtils.dispatchJsCallback(json,webCallback);
        return "AndroidCallback";
      case 227:
        handleCmd227(json);
        break;
      case 228:
        handleCmd228(json);
        break;
      case 232:
        return handleCmd232(json);
      case 234:
        handleCmd234(json);
        break;
      case 236:
        handleCmd236(json);
        break;
      case 237:
        handleCmd237(json);
        break;
      case 238:
        handleCmd238(json);
        break;
      case 245:
        return handleCmd245(json);
      case 247:
        return handleCmd247(json);
      case 248:
        return handleCmd248(json);
      case 249:
        return handleCmd249(fragment, json);
      case 252:
        finishWithTicket(json);
        break;
      case 253: {
        String[] pair = parseParamPair(json);
        handleCmd253(pair[0], pair[1]);
        break;
      }
      case 254:
        handleCmd254(5);
        break;
      case 263:
        if (!SystemUtils.isNetworkAvailable(fragment.getActivity())) {
          return "";
        }
        return handleCmd263(json);
      case 266: {
        MeetByAccidentLogic helper = localMusicHelper;
        if (helper != null) {
          helper.handleCommand(tag, json);
          break;
        }
        handleCmd266(json);
        break;
      }
      case 278:
        handleCmd278(json);
        break;
      case 399:
        handleCmd399(json);
        break;
      case 701:
        webCallback.handleCmd701(fragment, json);
        break;
      case 702:
        webCallback.handleCmd702(fragment, json);
        break;
      case 703:
        webCallback.handleCmd703(fragment, json);
        break;
      case 704:
        handleCmd704(json);
        break;
      case 705:
        handleCmd705(json);
        break;
      case 706:
        handleCmd706(json);
        break;
      case 707:
        handleCmd707(json);
        break;
      case 708:
        handleCmd708(json);
        break;
      case 709:
        handleCmd709(json);
        break;
      case 710:
        handleCmd710(json);
        break;
      case 711:
        handleCmd711(json);
        break;
      case 733:
        handleCmd733(json);
        break;
      case 794:
        handleCmd794(json);
        break;
      case 795:
        handleCmd795(json);
        break;
      case 801:
        handleCmd801(json);
        break;
      case 803:
        handleCmd803(json);
        break;
      case 821:
        handleCmd821();
        break;
      case 827:
        sendCancellationAccount(json);
        break;
      case 868:
        return WebFeatureHelper.query(json);
      case 869:
        WebFeatureHelper.handle(fragment, json);
        break;
      case 879:
        return OfflinePkgCacheMgr.handleRequest(fragment, webCallback.getWebView(), json);
      case 1024:
        handleCmd1024(json);
        break;
      case 1031:
        return !YoungModeManager.isYoungModeActive() ? "0" : "1";
      case 1032: {
        Intent intent = new Intent(context, ParentalPatternStateActivity.class);
        fragment.startActivity(intent);
        break;
      }
      case 1071:
        startFaceVerify(json);
        break;
      case 1131:
        readClipboard(json);
        break;
      case 1244:
        try {
          JSONObject jsonObject = new JSONObject(json);
          String kugouId = jsonObject.getString("kugouid");
          EventBus.getDefault().post(new RecoverAccountEvent(kugouId));
        } catch (Exception e) {
          DebugLog.warn(TAG, e,"recoverAccountSuccess exec error, json: " + json);
        }
        break;
      case 10001:
        handleCmd10001(json);
        break;
      case 10007:
        handleCmd10007(json);
        break;
      case 10008:
        handleCmd10008(json);
        break;
      case 20003:
        webCallback.openFeesPageAlt(fragment.getContext(),json, fragment.getContext().getMusicFeesDelegate(), webCallback);
        break;
      case 20005:
        handleCmd20005(json);
        break;
      case 20007:
        handleCmd20007(json);
        break;
      case 20008:
        handleCmd20008(json);
        break;
      case 20009:
        postCodeEvent(json);
        break;
      default:
        WebActionRegistry.getInstance().dispatch(tag,fragment,webCallback,json);
        break;
    }
    return "";
  }

}

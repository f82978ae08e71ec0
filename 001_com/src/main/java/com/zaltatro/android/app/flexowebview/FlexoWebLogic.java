/*
 * Bridges an embedded web page and the app. The page sends numbered commands: handleCommand takes
 * a JSON argument and dispatchCommand takes none. Each command is parsed and carried out
 * (navigation, playback, payment, sharing, uploads, follows, request signing), and the answer goes
 * back either as the returned string or later by loading a "javascript:KgWebMobileCall.*" call
 * into the web view. actionReceiver is registered in onStart and unregistered in onStop, and while
 * registered it pushes login, playback, payment, face-check and ad-video events into the page.
 * Shared state includes the static URL stack used by the back handlers, the upload flag and image
 * path echoed in upload statuses, and awaitingMetaChanged, which links a music-fee payment to the
 * next track change; onActivityResult completes the flows started with request codes 1, 2, 3, 4
 * and 10.
 */
package com.zaltatro.android.app.flexowebview;

import com.zaltatro.common.utils.PreferenceUtils;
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
import com.zaltatro.moduleks.service.KSServiceClient;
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
import android.os.Bundle;
import android.util.Patterns;
import com.zaltatro.android.app.event.PayStatusEvent;
import com.zaltatro.android.app.player.comment.helper.CommentImagePicker;
import com.zaltatro.android.gallery.GalleryUtil;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportOtherPlaylistFragment;
import com.zaltatro.android.netmusic.discovery.flow.entity.AuthorInfo;
import com.zaltatro.android.netmusic.discovery.flow.event.ArticleCountEvent;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebView;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.framework.player.KGKey;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.breakin.BreakInFragment;
import java.util.regex.Matcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.RemoteException;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.comment.protocol.SoundUploader;
import com.zaltatro.android.app.flexowebview.request.FileUploader;
import com.zaltatro.android.app.flexowebview.video.VideoRecorderActivity;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.userCenter.UserInfosMainFragment;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.invite.contact.InviteContactFragment;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.useraccount.AccountNavigator;
import com.zaltatro.common.useraccount.utils.HexUtils;
import com.zaltatro.common.useraccount.app.RetrieveByMobileVerdifyActivity;
import com.zaltatro.common.userinfo.ModifyOrSetBindEmailActivity;
import com.zaltatro.common.userinfo.ModifyPasswordActivity;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;
import com.zaltatro.framework.musicfees.ui.BuyResultEvent;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.app.Activity;
import com.zaltatro.android.ads.feev4.fragment.FeeV4PlayVideoFragment;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.android.app.event.FavStatusEvent;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSingleSongFragment;
import com.zaltatro.android.netmusic.mv.MVDetailFragment;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.fragment.repo.playlist.ExclusiveListDetailFragment;
import com.zaltatro.hw.app.util.RecommPlayListCache;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import android.content.ContentValues;
import com.zaltatro.android.app.eq.comment.protocol.upload.UploadResult;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.netmusic.bills.newsongselect.NewSongSelectHistoryListFragment;
import com.zaltatro.android.ugc.auth.ui.AuthMainActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongTable;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.dialog.BuySuccessListener;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import android.net.Uri;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.flexowebview.model.ChinaNetProxyStatus;
import com.zaltatro.android.app.flexowebview.model.VipStatus;
import com.zaltatro.android.app.flexowebview.model.WebSessionState;
import com.zaltatro.common.business.chinanet.entity.ChinaNetMonthlyResult;
import com.zaltatro.common.business.chinanet.prefs.ChinaNetProxyPreferences;
import com.zaltatro.common.business.chinanet.prefs.TrafficRecorder;
import com.zaltatro.common.business.kingcard.KingCardPreferences;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.business.unicom.UnicomTrafficStats;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.business.unicom.config.UnicomMonthlyHelper;
import com.zaltatro.common.business.unicom.entity.UnicomResult;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.pay.PayManager;
import com.zaltatro.common.useraccount.app.CloudRegisterFragment;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.ApkInfoReader;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.viper.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.flexowebview.model.LoginStatusModel;
import com.zaltatro.android.app.flexowebview.request.ConfigFetcher;
import com.zaltatro.android.common.constant.EmptyConstants;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.android.netmusic.radio.channels.ChannelListRequester;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.useraccount.ViperVipInfoUtils;
import com.zaltatro.common.event.ToggleListener;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.common.utils.dialog.DialogHelper;
import com.zaltatro.framework.netmusic.ShortSearchHistory;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.helper.ShareHelper;
import java.net.URLDecoder;
import org.apache.http.entity.mime.content.FileBody;
import android.media.MediaMetadataRetriever;
import android.util.LongSparseArray;
import com.zaltatro.android.app.flexowebview.model.FollowStatusData;
import com.zaltatro.android.app.flexowebview.payload.WebUrlHolder;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.ugc.wusing.WusingPageHelper;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.protocol.FriendAddProtocol;
import com.zaltatro.common.userCenter.protocol.UserListApi2;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import java.io.ByteArrayOutputStream;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * webCallback, webView and webHost are not declared here, so they come from BaseWebLogic. The
 * class also listens for multipart upload progress (onProgress) and for radio song loads
 * (onRadioSongsLoaded) started by playFm and playFm2.
 */
public class FlexoWebLogic extends BaseWebLogic implements ProgressMultipartEntity.ProgressListener,
        NetRequestor.RequestCallback {
    private static final String TAG = "FlexoWebLogic";

  /**
   * The host fragment, set once in the constructor; every navigation, toast, dialog and title-bar
   * call goes through it or its activity.
   */
  private DelegateFragment fragment;

  /**
   * The back listener that handleTitleBar installs on the title bar; the state it holds decides
   * whether back pops the URL stack, goes back in the web view or asks first.
   */
  private BackClickHandler callback;
    /**
     * A PlayStatisticsListener; gotoRegister calls its onStop with the current title, and
     * shareScreenshot passes it on to ShareHelper.
     */
    private TaskCallback eventPoster;

  /**
   * Set by setListTypeId while parseMusicList runs: -1 for single or no type, 2 for "special", 23
   * for "rankList", 24 for "album". It picks kpiSourceId and listId in parseMusicList, and callers
   * can pass it to getPagePathWithIndex.
   */
  public int sourceType = -1;

  /**
   * Set through setHideTitle; when true, buildTitleMenu puts a lone menu item into the menu
   * instead of turning it into the OK button.
   */
  public boolean closeOnBack = false;

  /**
   * When true, refreshEqState applies the preset chosen by loadState; when false, it zeroes the EQ
   * and disables the Viper effect.
   */
  protected boolean eqEnabled = false;

  /**
   * Gates the EQ refresh in onStop: refreshEqState runs only while this is true.
   */
  private boolean hasLoaded = false;

  /**
   * The application context taken from the fragment, used for intents, preferences, system
   * services and resources; anything that needs an activity goes through fragment.getActivity()
   * instead.
   */
  private Context context;

  /**
   * Static, so one stack is shared by every instance and by BackClickHandler; handleTitleBar
   * pushes URLs and the back handlers pop them. Use getUrlStack, which creates it on first use.
   */
  private static Stack<String> urlHistory;

  /**
   * Chooses the preset in applyEqPreset: -2 off, -1 low, 0 earplug, and any other value restores
   * the saved bands.
   */
  protected int loadState = -3;

  /**
   * Record-status callback, built once by recordVoice and handed to the playback service; onStop
   * nulls it and unregisters it.
   */
  private PlayStatusCallback playbackCallback;

  /**
   * Created by loginByPartner; onActivityResult forwards every result to it and onStop calls its
   * onDestroy.
   */
  private OpenPlatformAuthPresenter accountHelper;

  /**
   * Path of the picture to upload: the fixed camera output path set by takePhoto, or the file path
   * resolved from a gallery result. onActivityResult request 2 reuses it and onProgress reports
   * it.
   */
  private String imagePath;

  /**
   * Shake sensitivity read when the page turns shake-to-switch off; a positive value lets
   * switchPlaybackMode type 1 and onStop turn it back on.
   */
  private int mode;

  /**
   * Voice-playback callback, built once by playVoice; onStop nulls it and removes it from the
   * playback service.
   */
  private EmptyPlayerCallback playerManager;

  /**
   * The page's "flag" value saved by openImagePicker; buildUploadJson echoes it in every upload
   * status so the page can match statuses to its request.
   */
  private String cachedData = "";

  /**
   * Back behaviour without the title-bar states: pop and load the previous URL from the shared
   * stack, or close the page once the stack is empty.
   */
  private TitleBarDelegate.BackListener backClickListener = new TitleBarDelegate.BackListener() {
    @Override
    public void onBackClick(View v) {
      final Stack<String> stack = getUrlStack();
      if (stack != null && stack.size() > 0) {
        String url = stack.pop();
        // The popped URL is removed, so pressing back again walks one step further down the stack.
        webCallback.loadUrl(url);
        if (DebugLog.enabled) {
          DebugLog.debug("dev_nav log 分类读取网址：" + url);
        }
      } else {
        FragmentActivity activity = fragment.getActivity();
        // Inside MediaActivity only this fragment is closed; in a standalone host the whole
        // activity finishes.
        if (activity instanceof MediaActivity) {
          fragment.finish();
        } else {
          activity.finish();
        }
      }
    }
  };

  /**
   * True while an asynchronous clipboard read is in progress; readClipboard returns "" at once
   * while it is set.
   */
  private boolean clipboardBusy = false;

  /**
   * Exists only when the host fragment is an AbsFlexoLogicFragment. It handles command 266 and
   * activity results 11, 12, 13, 17 and 18, and onStop releases it and sets it to null, so onStart
   * rebuilds it.
   */
  private MeetByAccidentLogic localMusicHelper;

  /**
   * Total size of the multipart body that uploadImage last built; onProgress divides by it.
   */
  private long contentLength;

  /**
   * Holds the "prepayid" that payWechatPrepay found in its request JSON.
   */
  private String cachedUrl = "";
    /**
     * Built once by shareScreenshot and reused; it reports the share outcome to the page.
     */
    private ToggleListener eventListener;

  /**
   * Set by payMusicFees; the next metachanged broadcast clears it and opens the lyric maker, and a
   * playerror broadcast clears it without opening anything.
   */
  private boolean awaitingMetaChanged;

  /**
   * One receiver for every action listed in registerReceivers; each branch turns the broadcast
   * into a JavaScript call on the page, or into a reload.
   */
  private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      // Login success and the RegBaseFragment broadcast both send userStatus(201,
      // {"type":"login"}); logout sends the same call with "logout".
      if ("com.zaltatro.viper.user_login_success".equals(action)) {
        //flexoWeb登录后刷新登录状态
        String json = getLoginStatus(1);
        webCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + json + ")");
      } else if ("com.zaltatro.viper.user_logout".equals(action)) {
        //flexoWeb登出后刷新登录状态
        String json = getLoginStatus(0);
        webCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + json + ")");
      } else if ("com.zaltatro.viper.net_mode_changed_action".equals(action)) {
        // A network-mode change reloads the page rather than notifying it.
        webCallback.reload();
      } else if (RegBaseFragment.BROADCAST_ACTION.equals(action)) {
        String json = getLoginStatus(1);
        webCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + json + ")");
      } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
        String statusJson = "";
        //当前播放状态
        if (PlaybackServiceUtil.isPlaying()) {
          statusJson = getPlaybackInfo("1");
        } else if (PlaybackServiceUtil.isPausedByUser()) {
          statusJson = getPlaybackInfo("4");
        } else if (PlaybackServiceUtil.isBuffering()) {
          statusJson = getPlaybackInfo("3");
        } else if ((PlaybackServiceUtil.getCurrentWrapper() == null)) {
          statusJson = getPlaybackInfo("5");
        } else {
          statusJson = getPlaybackInfo("2");
        }
        //刷新播放状态
        webCallback.loadUrl("javascript:KgWebMobileCall.playStatus(" + statusJson + ")");
      } else if ("com.zaltatro.android.action.wxpay.result".equals(action)) {
        // The result code defaults to 1 when the extra is missing. A broadcast without a prepayId
        // is dropped before anything is shown or reported.
        int code = intent.getIntExtra("resultCode", 1);
        String prepayId = intent.getStringExtra("prepayId");
        if (TextUtils.isEmpty(prepayId)) {
          return;
        }
        Log.e("dev_pay", code + " " + prepayId);
        // 0 reports success as status "1" with code "0", and -2 reports status "2" with code
        // "100010"; every other code goes to the failure handling below.
        if (code == 0) {
          notifyPayStatus("1", 0 + "");
        } else if (code == -2) {
          notifyPayStatus("2", "100010");
        } else {
          // -1 shows the generic pay-failure dialog; -5, -4 and -3 show a specific message; any
          // other code shows no dialog.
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
          // Every failure code except -6 also reports status "0" with the message from
          // AccountErrorUtil.getWxErrorMessage; for -6 the page gets nothing.
          if (code != -6) {
            notifyPayStatus("0", AccountErrorUtil.getWxErrorMessage(code));
          }
        }
      } else if ("new_song_select_exit_fragment".equals(action)) {
        String statusJson = "";
        //当前播放状态
        if (PlaybackServiceUtil.isPlaying()) {
          statusJson = getPlaybackStatus("1");
        } else if (PlaybackServiceUtil.isPausedByUser()) {
          statusJson = getPlaybackStatus("4");
        } else if (PlaybackServiceUtil.isBuffering()) {
          statusJson = getPlaybackStatus("3");
        } else if ((PlaybackServiceUtil.getCurrentWrapper() == null)) {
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
        // The flag is consumed on the first track change after payMusicFees, so only one
        // lyric-maker page opens.
        if (awaitingMetaChanged) {
          awaitingMetaChanged = false;
          openLyricMaker();
        }
      } else if ("com.zaltatro.android.music.playerror".equals(action)) {
        awaitingMetaChanged = false;
      } else if ("com.zaltatro.android.action.ksmodule.status".equals(action)) {
        String json = "";
        // Missing extras read as -1. This first json is only logged; each known type builds its
        // own payload below.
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
        // Type 0 also stores the status in CacheManager, keyed by the logged-in user id as a
        // string.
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
        // Playback resumes only if the broadcast says audio was playing before the video and the
        // player is not playing now, so playback the user started meanwhile is left alone.
        if (isPlaying && !PlaybackServiceUtil.isPlaying()) {
          PlaybackServiceUtil.play();
        }
        // A put failure is only printed; the page still gets whatever fields were added before it.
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

  /**
   * Holds its FlexoWebLogic through a WeakReference, so a queued payment result does not keep the
   * logic object alive; once that object is collected the message is dropped.
   */
  private static class PayResultHandler extends Handler {

    private final WeakReference<FlexoWebLogic> logicRef;

    public PayResultHandler(FlexoWebLogic obj) {
      logicRef = new WeakReference<>(obj);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      FlexoWebLogic logicHelper = logicRef.get();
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
            // 6001 reports status "2" with code "100009"; any other numeric code reports status
            // "0" with the text from AccountErrorUtil.getPayErrorMessage.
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

        private FlexoWebLogic hostLogic;


        private FlexoWebLogic activity;

        private FlexoWebLogic flexoWebLogic;

		
		private FlexoWebLogic mLogic;

        private FlexoWebLogic mActivity;

        private FlexoWebLogic owner = null;

        private FlexoWebLogic logic;
  }

  /**
   * Sets closeOnBack, which buildTitleMenu reads when it decides between the OK button and the
   * menu.
   */
  public void setHideTitle(boolean b) {
    this.closeOnBack = b;
  }

  /**
   * Keeps the fragment and its application context, builds the statistics listener and the back
   * handler, and creates the local-music helper when the fragment type allows it.
   */
  public FlexoWebLogic(WebUrlUtils urlHelper, final DelegateFragment fragment2) {
    super(urlHelper);
    this.fragment = fragment2;
    context = fragment2.getApplicationContext();
    eventPoster = new PlayStatisticsListener(context);
    // The back handler gets webCallback so it can call goBack and loadUrl on the same web view
    // that this logic drives.
    callback = new BackClickHandler(webCallback, fragment2);
    ensureLocalMusicHelper();
  }

  /**
   * Command 827: reads kugouid, status and fr with defaults 0, 0 and "", and sends them in a
   * broadcast; empty or malformed input sends nothing.
   */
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

  /**
   * Command 1071: starts face verification only on builds whose decoder is not x86 and on API 18
   * or later; otherwise the call does nothing and the page gets no answer.
   */
  private void startFaceVerify(String jsonStr) {
    if (!X86SoHelper.isX86Decoder()) {
      if (Build.VERSION.SDK_INT >= 18) {
        try {
          JSONObject jb = new JSONObject(jsonStr);
          // Only biz_token is passed on; biz_no and request_id are logged. Request code 101
          // matches the ks_type value the status broadcast branch turns into megviiFaceCallback.
          String biz_token = jb.optString("biz_token");
          String biz_no = jb.optString("biz_no");
          String request_id = jb.optString("request_id");
          if (DebugLog.enabled) {
            DebugLog.error(TAG, "parseKSJson:biz_token=" + biz_token + ",biz_no=" + biz_no
                + ",request_id=" + request_id);
          }
          //调用人脸识别
          KSServiceClient.getInstance()
              .requestPermission(biz_token, 101, "", "", fragment.getActivity());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  //生成底层返回的json
  private String buildFaceResultJson(int status, int err_code, String err_msg, String meglvie_data,
      String biz_token) {
    // err_code is written as a string while status stays a number; a JSONException is logged and
    // the fields put so far are still returned.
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


  /**
   * Command 20009: posts the page's "code" value wrapped in a StringHolder on the default
   * EventBus; empty input posts nothing.
   */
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

  /**
   * Command 1131. Type 1 writes "str" to the clipboard at once; any other type reads it
   * asynchronously and the value reaches the page through getClipBoardValueCallback. The return
   * value is always "".
   */
  public String readClipboard(String jsonStr) {
    if (fragment == null || fragment.getContext() == null) {
      return "";
    }
    // While a read is in progress every call returns at once, writes included.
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
      // A write finishes at once; optString defaults to "", so a missing "str" copies an empty
      // string.
      if (type == 1) {
        //修改剪切板
        value = params.optString("str", "");
        CacheUtils.copyToClipboard(fragment.getContext(), value);
      } else {
        //读取剪切板为异步，成功后 回调给网页
        ThreadUtil2.post(new Runnable() {
          @Override
          public void run() {
            // The flag is set inside the posted runnable and cleared in both callbacks, so it
            // covers the whole read.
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
                        // Failure is reported as status 0 with error code 20006 and no value.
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

  /**
   * Command 252: unless "close" is 1, the ticket is handed to a KGFelxoWebFragment host first; the
   * page then closes whatever "close" holds.
   */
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
      // A fragment without a delegate is the only content of its activity, so that activity is
      // finished too.
      if (fragment.getDelegate() == null) {
        fragment.getActivity().finish();
      }
    } catch (JSONException e) {
      DebugLog.printStackTrace(e);
    }
  }

  /**
   * Entry point for page commands that carry JSON. Commands that return a value send it back to
   * the page directly; the rest do their work and return "". Unknown tags go to WebActionRegistry.
   */
  @Override
  public String handleCommand(int tag , String json){
    if (DebugLog.enabled) {
      DebugLog.info("dev_web", "KugouTingWebLogic-->superCall,cmd=" + tag + "tjson=" + json);
    }
    switch (tag){
      case 102:
        gotoLogin(json);
        break;
      case 103:
        gotoRegister();
        break;
      case 107:
        handleCmd107(json);
        break;
      case 108:
        // Command 108 opens a magazine page, passing the source path and the page path with
        // sourceType appended when it is not negative.
        FlexoUrlOpener.openMagazinePage(fragment.getContext(),fragment.getSourcePath(),getPagePathWithIndex(sourceType),json,fragment.getContext().getMusicFeesDelegate(),webCallback);
        break;
      case 111:
        handleCmd111(json);
        break;
      case 114:
        handleCmd114(json);
        break;
      case 115:
        // Command 115 records a share trace only when the fragment's source path contains that
        // label; the share info is stored either way.
        if (!TextUtils.isEmpty(fragment.getSourcePath()) && fragment.getSourcePath().contains("音乐杂志")) {
          BackgroundServiceUtil.trackTask(new ItemTask(fragment.getContext(), EasyTraceEvent.EVENT_20066)
              .setFo(ViperUtils.getPageTag() + "/分享"));
        }
        handleShareInfo(json);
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
        // Command 125's answer comes from FlexoUrlOpener.handlePlaybackCommand and goes straight
        // back to the page.
        return FlexoUrlOpener.handlePlaybackCommand(json);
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
        startPay(json);
        break;
      case 146:
        handleCmd146(json);
        break;
      case 147:
        handleCmd147(json);
        break;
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
        // Command 173 signs the page's parameters. Pages whose web_url contains the configured
        // keyword get buildSigns, which signs only their own keys; the rest get buildSignedParams.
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
      // Tags 180, 221 and 10003 are accepted and do nothing, returning "".
      case 221:
      case 10003:
        break;
      case 182:
        openUserProfile(json);
        break;
      case 186:
        // 186 and 225 run the page's callback through KugouWebUtils and return the marker
        // "AndroidCallback" instead of "".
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
        setKgPublicStyle(json);
        // Command 210 applies the style and always answers isKgPublicStyle "1", whether or not the
        // host supports it.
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
        return switchToIndex(fragment, json);
      case 252:
        finishWithTicket(json);
        break;
      case 253: {
        // Command 253 splits the input into type and URL and opens the playlist import screen with
        // them.
        String[] pair = parseTypeAndUrl(json);
        openImportPlaylist(pair[0], pair[1]);
        break;
      }
      case 254:
        // Command 254 ignores its JSON and dispatches the fixed value 5.
        handleCmd254(5);
        break;
      case 263:
        // Command 263 answers "" without network, so the page gets no signature in that case.
        if (!SystemUtils.isNetworkAvailable(fragment.getActivity())) {
          return "";
        }
        return getPaySignature(json);
      case 266: {
        // Command 266 goes to the local-music helper when one exists; otherwise it opens the image
        // picker with the same JSON.
        MeetByAccidentLogic helper = localMusicHelper;
        if (helper != null) {
          helper.handleCommand(tag, json);
          break;
        }
        pickImage(json);
        break;
      }
      case 278:
        handleCmd278(json);
        break;
      case 399:
        handleCmd399(json);
        break;
      case 701:
        FlexoUrlOpener.openWebPage(fragment.getContext(), json);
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
        // Command 1031 answers "1" while young mode is active, otherwise "0".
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
          DebugLog.warn(TAG, "recoverAccountSuccess exec error, json: " + json + ", " + e);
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
        FlexoUrlOpener.openFeesPage(fragment.getContext(),json, fragment.getContext().getMusicFeesDelegate(), webCallback);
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
        // Tags not listed here are forwarded to WebActionRegistry with the fragment, web callback
        // and raw JSON.
        WebActionRegistry.getInstance().dispatch(tag,fragment,webCallback,json);
        break;
    }
    return "";
  }

    /**
     * Tells a KGFelxoWebFragment host that the page asked to close, then, when "close_webview" is
     * 1, shows error_msg as a toast and closes the page. Empty params skip the JSON step.
     */
    private void handleCloseWebview(String params) {
        DelegateFragment current = this.fragment;
        if (current instanceof KGFelxoWebFragment) {
            ((KGFelxoWebFragment) KGFelxoWebFragment.class.cast(current)).onCloseWebView(params);
        }
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                // status and error_code are read but do not affect the outcome; only close_webview
                // and error_msg do.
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

    /**
     * Creates the helper only when the host fragment is an AbsFlexoLogicFragment and no helper
     * exists yet; it runs from the constructor and again in onStart, because onStop releases the
     * helper.
     */
    private void ensureLocalMusicHelper() {
        if (localMusicHelper == null) {
            DelegateFragment current = this.fragment;
            if (current instanceof AbsFlexoLogicFragment) {
                localMusicHelper = new MeetByAccidentLogic((AbsFlexoLogicFragment) current);
            }
        }
    }

    /**
     * Type 1 opens the camera with request code 7, type 2 the gallery with code 6, and any other
     * type a chooser offering both. Empty or malformed input does nothing.
     */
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

    /**
     * Returns {type, url}. When "url" is present, only the first web address found in it is kept;
     * when it is empty, or the input is not JSON, the whole input is used as the URL with type
     * "0".
     */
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

    /**
     * Uses the platform's Patterns.WEB_URL and returns the first match, or "" when the text
     * contains no web address.
     */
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
        // The type string picks a label: "1", "2" and "3" each have their own label, and anything
        // else gets the "other" label.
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
        // The trace records the label of the detected source, so a URL's host can override the
        // type the page sent.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceEvent.EVENT_20142)
                .setSvar1(context.getString(sourceRes)));
        // In MediaActivity the import screen replaces this fragment; elsewhere it is launched on
        // its own and the current activity is closed.
        if (fragment.getActivity() instanceof MediaActivity) {
            fragment.replaceFragment(ImportOtherPlaylistFragment.class, bundle);
        } else {
            FragmentLauncher.startFragment(ImportOtherPlaylistFragment.class, bundle);
            fragment.getActivity().finish();
        }
    }

    /**
     * Builds a new OpenPlatformAuthPresenter on every call, replacing the previous one. Partner 1
     * starts login, 2 starts open-platform authorization, and any other value does nothing.
     */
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

    /**
     * Command 263. keyType picks the fields hashed into "key": 1 uses seven order fields, 2 and 3
     * use kugouid and time, and any other value adds no key. The whole object is then encrypted
     * and returned as {"code": ...}, or "" on a JSON error.
     */
    public String getPaySignature(String params) {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "HiFiGetSigns json:" + params);
        }
        String resultStr = "";
        try {
            JSONObject object = new JSONObject(params);
            int keyType = object.optInt("keyType");
            // keyType is removed first, so it is never part of the encrypted payload.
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
                // Concatenation order is paytype, pid, sources, month, kugouid, viptype, time; for
                // example 1, 2, "a", 3, 10, 4, 99 gives "12a310499", which is then MD5-hashed.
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
            // The encrypted text covers every field left in the object, including the added key
            // and the two URLs for keyType 1.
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

    /**
     * Opens the target named by "jumpString" and marks the welfare task from "otherParams"
     * complete for most targets.
     */
    private void createViewAndJumpTo(String params) {
        if (!TextUtils.isEmpty(params)) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "createViewAndJumpTo json:" + params);
            }
            try {
                JSONObject json = new JSONObject(params);
                String jumpStr = json.optString("jumpString");
                String otherStr = json.optString("otherParams");

                // Stage and taskid stay 0 when otherParams is empty; a taskid of 0 is still
                // reported by updateTaskState.
                int stage = 0, taskid = 0;
                if (!TextUtils.isEmpty(otherStr)) {
                    JSONObject object = new JSONObject(json.getString("otherParams"));
                    stage = object.optInt("stage");
                    taskid = object.optInt("taskid");
                }

                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "createViewAndJumpTo jumpString:" + jumpStr + " stage:" + stage + " taskid:" + taskid);
                }
                // A web address opens the in-app web activity and marks the task done.
                if (jumpStr.startsWith("http://") || jumpStr.startsWith("https://")) {
                    KugouWebUtils.startWebActivity(fragment.getActivity(), "", jumpStr);
                    updateTaskState(taskid);
                } else if ("com.zaltatro.android.netmusic.bills.SpecialDetailFragment".equals(jumpStr)) {
                    Bundle args = new Bundle();
                    args.putInt("specialid", 651565);
                    args.putBoolean("isauto_play", true);
                    args.putBoolean("from_welfare", true);
                    args.putInt("welfare_taskid", taskid);
                    openFragmentByName(args, jumpStr);
                } else if ("com.zaltatro.hw.app.fragment.ViperMainFragment".equals(jumpStr)) {
                    // The main-fragment target only closes this page, after completing the task.
                    updateTaskState(taskid);
                    finishPage();
                } else if ("com.zaltatro.hw.app.breakin.BreakInFragment".equals(jumpStr)) {
                    updateTaskState(taskid);
                    openFragmentByName(null, jumpStr);
                } else {
                    // Any other value is used as an activity class name; a class that cannot be
                    // started throws and the outer catch logs it, so the task is not completed.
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

    /**
     * Resolves the fragment class by name. In MediaActivity it replaces this fragment; otherwise
     * it is launched separately and the current activity finishes. An unknown name is logged and
     * nothing opens.
     */
    private void openFragmentByName(Bundle args, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            Class fragmentClass = Class.forName(name);
            if (fragment.getActivity() instanceof MediaActivity) {
                fragment.replaceFragment(fragmentClass, args);
            } else {
                FragmentLauncher.startFragment(fragmentClass, args);
                fragment.getActivity().finish();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Command 10006: the same host rule as openFragmentByName, with BreakInFragment and no
     * arguments.
     */
    private void openBreakIn() {
        if (fragment.getActivity() instanceof MediaActivity) {
            fragment.replaceFragment(BreakInFragment.class, null);
        } else {
            Class fragmentClass = BreakInFragment.class;
            Bundle data = null;
            FragmentLauncher.startFragment(fragmentClass, data);
            fragment.getActivity().finish();
        }
    }

    /**
     * Task id 4 is never reported as completed; every other id, including the default 0, is.
     */
    private void updateTaskState(int taskid) {
        if (taskid != 4) {
            UserCenterManager.getInstance().completeTask(taskid);
        }
    }

    /**
     * Inside MediaActivity only this fragment closes; otherwise the whole host activity finishes.
     */
    private void finishPage() {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MediaActivity) {
            fragment.finish();
        } else {
            activity.finish();
        }
    }

    /**
     * A missing "type" becomes -1. Only a TypedWebHost reacts, and the change runs on the UI
     * thread because it touches views.
     */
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

    /**
     * The style defaults to -1 and is applied only when the host is a FlowSpecialWebView, on the
     * UI thread.
     */
    private void setKgPublicStyle(String params) {
        try {
            final int style = new JSONObject(params).optInt("isKgPublicStyle", -1);
            if (this.webHost instanceof FlowSpecialWebView) {
                final FlowSpecialWebView host = (FlowSpecialWebView) this.webHost;
                fragment.runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        host.setItemType(style);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an ArticleCountEvent only when the article id is valid, at least one count is 5 or
     * more, and the fragment has a flow_key.
     */
    private void postArticleCounts(String params) {
        try {
            JSONObject object = new JSONObject(params);
            int artId = object.optInt("artId", -1);
            int commentNum = object.optInt("commentNum", -1);
            int readNum = object.optInt("readNum", -1);
            int likeNum = object.optInt("likeNum", -1);
            int shareNum = object.optInt("shareNum", -1);
            String flowKey = fragment.getArguments().getString("flow_key", "");
            // Example: commentNum 5 with every other count missing (-1) posts the event; all four
            // counts at 4 do not.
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

    /**
     * Only values 1 and 2 are applied; anything else, including a missing field, is ignored.
     */
    private void setFlowShowState(String params) {
        try {
            final int isShow = new JSONObject(params).optInt("isShow", -1);
            if ((isShow == 1 || isShow == 2) && this.webHost instanceof FlowSpecialWebView) {
                final FlowSpecialWebView host = (FlowSpecialWebView) this.webHost;
                fragment.runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        host.setItemStatus(isShow);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a positive userId builds the author info; isAuthen must be exactly 1 to count as
     * authenticated.
     */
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
                            host.bindFlowItem(info.toFlowItem());
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the music-fee page without a web callback and arms awaitingMetaChanged, so the next
     * track change opens the lyric maker.
     */
    private void payMusicFees(String params) {
        FlexoUrlOpener.openMagazinePage(fragment.getContext(), fragment.getSourcePath(), getPagePathWithIndex(sourceType),
                params, fragment.getContext().getMusicFeesDelegate(), null);
        awaitingMetaChanged = true;
    }

    /**
     * A missing status posts PayStatusEvent(0); empty input posts nothing.
     */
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

    /**
     * resumeIndex defaults to 0 and anim counts only when it is 1; WebFragmentManager does the
     * switch. Always returns "".
     */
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
            // reloadIndex defaults to 0, so a missing field reloads the fragment at index 0.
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
            // count defaults to 0 and is passed unchanged to WebFragmentManager.finishFragments.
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
            // anim defaults to 1, so swiping back is on unless the page sends another value; the
            // new page is always fully transparent.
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

    /**
     * Applies full screen, title-bar visibility and title colours. Returns {"status":1}, or ""
     * when anything throws, such as a colour that does not parse as hexadecimal.
     */
    private String applyWebStyle(String params) {
        String result = "";
        try {
            JSONObject json = new JSONObject(params);
            int fullScreen = json.optInt("isFullScreen", 0);
            // Full screen needs isFullScreen 1 and API 19 or later; any other case explicitly
            // leaves full screen.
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
                // Example: opacity 50 gives (int)(50 * 255 / 100) = 127, so "FF0000" becomes
                // 0x7FFF0000; the colour's own top byte is masked off before the alpha goes in.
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

    /**
     * Sends {"status": status, "operation": text} to the named page function through webHost.
     */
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

    /* **************** 录音接口 ****************/

    private void recordVoice(String param) {
        // Type 0 calls flushValues; type 1 pauses other audio, registers the record callback and
        // starts the 60-second setting; any other type, including a missing one (-1), does
        // nothing.
        try {
            JSONObject jsonObject = new JSONObject(param);
            int type = jsonObject.optInt("type", -1);
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "doRecordVoice: type: " + type);
            }
            if (type == 0) {
                PlaybackServiceUtil.flushValues();
            } else if (type == 1) {
                pauseOtherPlayback();

                // The callback is created once and reused, so repeated starts do not stack
                // listeners. Its events map to page statuses 1 started, 2 finished and -1 error;
                // info events are only logged.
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
                        public void onKGRecordComplete(long recordTime, String status) throws RemoteException {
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

                PlaybackServiceUtil.setPlayStatusCallback(playbackCallback);
                // The value passed is 60 * 1000 milliseconds, keyed by the voice file path
                // constant.
                PlaybackServiceUtil.putLong(CommonConstants.VOICE_FILE_PATH, 60 * 1000L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void playVoice(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Type 0 stops the preloaded audio; type 1 plays the recorded voice file; any other
            // value does nothing.
            int type = jsonObject.optInt("type");
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "doPlayVoice: type: " + type);
            }
            if (type == 0) {
                PlaybackServiceUtil.stopPreloaded();
            } else if (type == 1) {
                // 判断是否存在路径
                File file = new File(CommonConstants.VOICE_FILE_PATH);
                // A missing file is reported as status -1 and nothing plays.
                if (!file.exists()) { // 没有语音文件
                    callJavascript("KgWebMobileCall.onVoicePlay", -1, "播放出错，无文件");

                } else {

                    // Other audio is paused first so the voice clip does not play over music or
                    // FM.
                    pauseOtherPlayback();

                    if (playerManager == null) {
                        // Player events map to page statuses 1 prepared, 2 completed, -1 error and
                        // 3 paused.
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
                            public void onPause2() throws RemoteException {
                                if (DebugLog.enabled) {
                                    DebugLog.debug(TAG, "doPlayVoice: onPause");
                                }
                                callJavascript("KgWebMobileCall.onVoicePlay", 3, "播放停止");
                            }
                        };
                    }
                    PlaybackServiceUtil.setFxCallback(playerManager);

                    // The file must be preloaded before playPreloaded can start it.
                    PlaybackServiceUtil.preloadPath(CommonConstants.VOICE_FILE_PATH);
                    PlaybackServiceUtil.playPreloaded();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void pauseOtherPlayback() {
        // The main player pauses when it is playing music or radio, and the FM player pauses when
        // it is playing or prepared.
        if (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isRadioPlaying()) {
            PlaybackServiceUtil.pause();
        }
        if (KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmPrepared()) {
            KGFmPlaybackServiceUtil.pauseKGFm();
        }
    }

    /**
     * 上传语音文件到服务器
     */
    private void uploadVoice() {
        // A missing voice file is reported to uploadVoice as status "0" with no upload.
        File file = new File(CommonConstants.VOICE_FILE_PATH);
        if (!file.exists()) {
            callJsCallback("KgWebMobileCall.uploadVoice", "0", "无文件");
            return;
        }
        // Rx lifecycle binding must be enabled before bindUntilEvent is used; the chain then stops
        // delivering results once the fragment reaches STOP.
        fragment.enableRxLifeDelegate();
        Observable.just(new File(CommonConstants.VOICE_FILE_PATH)).subscribeOn(Schedulers.io())
                .map(new Func1() {

                    @Override
                    public Object call(Object file) {
                        try {
                            // The upload runs on the io scheduler; any exception becomes a null
                            // result instead of an onError call.
                            SoundUploader.UploadResult result = new FileUploader().upload((File) file, "sound");
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindUntilEvent(LifecycleEvent2.STOP))
                .subscribe(new rx.Observer() {

                    @Override
                    public void onNext(Object value) {
                        SoundUploader.UploadResult result = (SoundUploader.UploadResult) value;
                        if (DebugLog.enabled) {
                            DebugLog.debug(TAG, "upLoadVoice: onNext: " + (result.isSuccess() ? "1" : "0")
                                    + ", filename: " + result.filename);
                        }
                        // The page gets "1" or "0" with the server's file name; onError reports
                        // "0" with an empty name.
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
                            DebugLog.debug(TAG, "upLoadVoice: onError: " + DisplayUtils.getExceptionMessage(e));
                        }
                        callJsCallback("KgWebMobileCall.uploadVoice", "0", "");

                    }
                });
    }

    // -------------------------------标题菜单项----------------------------------------

    private void buildTitleMenu(String jsonParams) {
        // Builds the title-bar menu from the page's "list". Type 6 items are custom entries with
        // their own icon and JavaScript callback; other types come from createMenuItem.
        final List<FlexoMenuFactory.MenuItemData> list = new ArrayList<>();
        // The callback is created before the list is filled and holds a reference to the same
        // list, so items added below are visible to it.
        final FlexoMenuFactory.MenuCallback callback = new FlexoMenuFactory().createCallback(fragment, webView, list);

        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                FlexoMenuFactory.MenuItemData data = null;
                final JSONObject item = jsonArray.getJSONObject(i);
                int type = item.optInt("type");
                final String montext = item.optString("title"); // 菜单标题
                // A custom item needs a non-blank title; its icon, when present, is decoded from
                // the text after ";base64,", and without one a default report icon is used.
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
                                // Clicking runs the item's own "callbackName" as JavaScript on the
                                // page.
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
                    // itemId is the position in the page's list, the same index the custom
                    // listener was registered under.
                    data.itemId = i;
                    list.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Title-bar views may be touched only on the UI thread, so the whole update is posted
        // there.
        fragment.runOnUITread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Old menu state is cleared first, so an empty list leaves neither the OK
                    // button nor the menu showing.
                    fragment.getTitleDelegate().dismissMenu();
                    fragment.getTitleDelegate().setOkVisible(false);
                    fragment.getTitleDelegate().setMenuVisible(false);
                    if (list.size() > 0) {
                        // Exactly one item, with closeOnBack false, becomes the OK button,
                        // labelled with its title text or its title resource; two or more items go
                        // into the menu.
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

    /**
     * Type 1 share, 2 refresh, 3 open in browser, 4 copy link, 5 history; any other type gives
     * null and is skipped by buildTitleMenu.
     */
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

    /**
     * Records a clip of at most 5000 ms with the front camera into temp.mp4 under the video
     * directory; the result comes back to onActivityResult as request code 4.
     */
    private void openVideoRecorder() {
        Intent intent = new Intent();
        intent.setClass(context, VideoRecorderActivity.class);
        File file = new File(CommonConstants.VIDEO_DIR_PATH);

        try {
            if (!file.exists()) {
                FileUtils.createDirectory(CommonConstants.VIDEO_DIR_PATH);
            }
            // An IOException while making the directory or the file is only printed; the path is
            // sent to the recorder anyway.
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

                    // Only status "1" shows the extra left button, which closes this fragment when
                    // tapped.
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
            // A missing linkUrl gives "", which is still passed to DisplayUtils.openUrl.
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
            // The JSON object is passed as it is to NavigationUtils, tagged with the in-app H5
            // source label; parse errors are ignored.
            NavigationUtils.openCommentFromJson(fragment, json, "站内H5");
        } catch (JSONException e) {

        }
    }

    /**
     * 打开用户主页
     */
    public void openUserProfile(String googPraise) {
        // The trace is recorded before parsing, so it is counted even when no user id is given.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.TO));

        try {
            JSONObject json = new JSONObject(googPraise);
            // Integer.MIN_VALUE marks a missing "userid"; the method returns without opening
            // anything.
            long userId = json.optLong("userid", Integer.MIN_VALUE);
            String source = json.optString("source", "");

            if (userId == Integer.MIN_VALUE) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putLong("guest_user_id", userId);
            // The article source adds a source-page label and asks the user centre to open tab 3.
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
        // Type -1, from a missing field or bad JSON, does nothing. Types 1 to 10 open account
        // screens; 5, 7 and 8 first require network and login.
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

                KugouWebUtils.startWebActivity(fragment.getActivity(), context.getResources().getString(R.string.account_appeal_title),
                        RetrieveByMobileVerdifyActivity.ACCOUNT_APPEAL_URL);
                break;
            case 6: {
                Bundle bundle = new Bundle();
                bundle.putInt(UserInfosMainFragment.fragmentTypeKey, 1);
                // The user-info list opens with fragment type 1 and the same launch flags as cases
                // 9 and 10.
                FragmentLauncher.startFragment(UserInfosMainFragment.class, bundle, false, false, true);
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
                FragmentLauncher.startFragment(InviteContactFragment.class, bundle, false, false, true);
                break;
            }
            case 10: {
                FragmentLauncher.startFragment(AddFriendFragment.class, null, false, false, true);
                break;
            }
        }

    }

    /**
     * 判断网络&登录
     */
    private boolean checkNetworkAndLogin() {
        // Without network a toast is shown; when logged out the login page opens. Either way the
        // caller stops.
        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            //没有网络，弹出提示
            fragment.showToast(R.string.no_network);
            return false;
        } else if (!LoginManager.isLoggedIn()) {
            //未登录
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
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

        // Requires network and a logged-in user. Type 1 opens the discovery tab; type 2 with a
        // positive id opens that group after another login check.
        if (TextUtils.isEmpty(params)) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            //没有网络，弹出提示
            fragment.showToast(R.string.no_network);
            return;
        } else if (!LoginManager.isLoggedIn()) {
            //未登录
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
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
                    // LoginChecker runs the callback only on successful login, so the group page
                    // opens only for a logged-in user.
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
            // Status 1 shows the progress dialog with "desc" as its text and 2 dismisses it; any
            // other value changes nothing.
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
            // The page's "id" becomes the dialog type of the BuyResultEvent, along with title,
            // description and button text.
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

            // An empty title leaves the current title unchanged.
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


    /**
     * Type 2 hashes appid, appkey, clientver and clienttime joined together. Type 1 hashes the
     * sorted key=value string plus appkey. Any other type returns an empty sign. The reply always
     * carries appid, clientver, mid and clienttime, so the page can send them with the sign.
     */
    public String buildSignedParams(String json) {
        if(DebugLog.enabled) {
            DebugLog.log("alex", json);
        }
        String resultStr = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.optInt("type");
            String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
            // An empty configured appid is replaced by a fixed fallback before it is used in the
            // sign and the reply.
            if (TextUtils.isEmpty(appid)) {
                appid = "YOUR_APP_ID";
            }
            String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            String clientver = String.valueOf(DisplayUtils.getClientVersion(context));
            String mid = DisplayUtils.getMid(context);
            // clienttime is in seconds, and the same value is used in the sign and returned to the
            // page.
            String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
            String signStr = "";
            if (type == 2) {//参数直接相加后MD5
                signStr = Md5Helper.md5(appid + appkey + clientver + clienttime);
            } else if (type == 1) {//签名字段md5算法
                List<String> lst = new ArrayList<String>();
                lst.add("appid");
                lst.add("clientver");
                lst.add("mid");
                lst.add("clienttime");
                // Type 1 signs the four client fields plus every page key except "type".
                for(Iterator it=jsonObject.keys();it.hasNext();){
                    String keys=(String)it.next();
                    if (!keys.equals("type")){
                        lst.add(keys);//添加除type以外的所有参数
                    }
                }
                // Keys are sorted so the string is the same whatever order the page sent them in.
                // Example: page keys "b":"2" and "a":"1" sort in among appid, clientver, mid and
                // clienttime.
                Collections.sort(lst); //排序
                StringBuilder sb = new StringBuilder();
                String value = "";
                for (String key : lst) { //拼接参数
                    if (key.equals("appid")) {
                        value = appid;
                    } else if (key.equals("clientver")) {
                        value = clientver;
                    } else if (key.equals("mid")) {
                        value = mid;
                    } else if (key.equals("clienttime")) {
                        value = clienttime;
                    } else {
                        value = jsonObject.optString(key);
                    }
                    // Keys with empty values are left out of the signed string altogether.
                    if (!TextUtils.isEmpty(value)) {
                        sb.append(key).append("=").append(value).append("&");
                    }
                }
                //去除拼接后的参数最后的 "&"
                if (sb.charAt(sb.length() - 1) == '&') {
                    sb.deleteCharAt(sb.length() - 1);
                }
                if(DebugLog.enabled) {
                    DebugLog.log("alex", "type 1: " + sb);
                }
                signStr =  Md5Helper.md5(sb.toString()+ appkey);
            }
            JSONObject resultJson = new JSONObject();
            resultJson.put("sign", signStr);
            resultJson.put("appid", appid);
            resultJson.put("clientver", clientver);
            resultJson.put("mid", mid);
            resultJson.put("clienttime", clienttime);
            resultStr = resultJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(DebugLog.enabled) {
            DebugLog.log("alex", "resultStr: " + resultStr);
        }
        return resultStr;
    }

    /**
     * @return web_url 是否包含配置的关键字
     */
    private boolean hasWebUrlKeyword() {
        Bundle bundle;
        // True only when the fragment's "web_url" argument contains the configured keyword; a
        // missing fragment, bundle or URL gives false.
        if (fragment != null && (bundle = fragment.getArguments()) != null) {
            String webUrl = bundle.getString("web_url");
            return webUrl != null && webUrl.contains(ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVip));
        }
        return false;
    }

    /**
     * Signs every page key in sorted order, skipping empty values, as MD5 of "k1=v1&k2=v2"
     * followed by appkey; the client fields go back with the sign but are not part of it.
     */
    public String buildSigns(String json) {
        DebugLog.log(TAG, "getSigns json:"+json);
        String resultStr = "";//返回的json 字符串
        try {
            JSONObject jsonObject = new JSONObject(json);//参数信息
            String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
            String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            String clientver = String.valueOf(DisplayUtils.getClientVersion(context));
            String mid = DisplayUtils.getMid(context);
            String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
            String signStr = "";//签名字符串
            List<String> lst = new ArrayList<String>();
            for(Iterator it=jsonObject.keys();it.hasNext();){
                String keys=(String)it.next();
                lst.add(keys);//添加所有参数
            }
            Collections.sort(lst); //排序
            StringBuilder sb = new StringBuilder();

            // Example: {"b":"2","a":"1","c":""} yields "a=1&b=2", then MD5("a=1&b=2" + appkey).
            for (String key : lst) { //拼接参数
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    sb.append(key).append("=").append(value).append("&");
                }
            }
            //去除拼接后的参数最后的 "&"
            if (sb.charAt(sb.length() - 1) == '&') {
                sb.deleteCharAt(sb.length() - 1);
            }
            DebugLog.log(TAG,"before sGetMD5OfStr:" + sb.toString());
            signStr =  Md5Helper.md5(sb.toString()+ appkey);
            JSONObject resultJson = new JSONObject();
            resultJson.put("sign", signStr);
            resultJson.put("appid", appid);
            resultJson.put("clientver", clientver);
            resultJson.put("mid", mid);
            resultJson.put("clienttime", clienttime);
            resultStr = resultJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log(TAG,"getSigns resultStr: "+ resultStr);
        return resultStr;
    }

    private void postCanSwipe(String json){
        try {
            JSONObject jsonObj = new JSONObject(json);
            boolean hasTopSlider = jsonObj.optBoolean("canSwipe");
            // Posted as a sticky event, so a subscriber that registers later still receives the
            // last value.
            EventBus.getDefault().postSticky(new SlideExitEvent(hasTopSlider));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void postFavStatus(String json){
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject obj = new JSONObject(json);
                // A missing favStatus posts FavStatusEvent(0); empty input posts nothing.
                int favStatus = obj.optInt("favStatus");
                EventBus.getDefault().post(new FavStatusEvent(favStatus));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void playVideoFragment(String json){
        try {
            //视频播放时需要判断当前设备是否有播放音频
            boolean isPlaying = PlaybackServiceUtil.isPlaying();
            PlaybackServiceUtil.pause();
            JSONObject jsonObject = new JSONObject(json);
            String connectId = jsonObject.optString("connectId");
            int videoType = jsonObject.optInt("videoType");
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "connectId:" + connectId + " videoType:" + videoType + " isPlaying:" + isPlaying);
            }
            FeeV4PlayVideoFragment.play(fragment, connectId, videoType, isPlaying);
        } catch (Exception e){
            DebugLog.logError(e);
        }
    }

    /**
     * Routes by "jumpString". Two targets get special handling; any other non-empty value is
     * opened as a fragment class through openFragmentByName.
     */
    private void jumpToFragment(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if(DebugLog.enabled) {
            DebugLog.log(TAG, "jumpToFragment json:" + json);
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String jumpString = jsonObject.optString("jumpString");// 跳转的界面
            if ("com.zaltatro.hw.app.fragment.ViperMainFragment".equals(jumpString)) {
                finishPage();
            } else if ("com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment".equals(jumpString)) {
                // The daily list needs the personalised service; when it is off, the reopen dialog
                // appears instead of the page.
                if (!AudioSettingsPreferences.getInstance().isEnablePersonFm()) {
                    showReopenPrivacyDialog();
                } else {
                    openFragmentByName(null, jumpString);
                }
            } else if ("com.zaltatro.common.userinfo.SetOrBindPhoneActivity".equals(jumpString)) {
                Intent intent = new Intent(fragment.getActivity(), SetOrBindPhoneActivity.class);
                intent.putExtra("is_jump_once", true);
                fragment.getActivity().startActivity(intent);
            } else if (!TextUtils.isEmpty(jumpString)) {
                openFragmentByName(null, jumpString);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName(fragment.getActivity(), jumpString);
                fragment.getActivity().startActivity(intent);
                finishPage();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据本地歌单更新推荐歌单状态，返回新入口歌单数据
     * */
    private String refreshRecommPlayList() {
        // For each cached recommended playlist, counts local playlists of type 2 whose name
        // matches (title when count2 is 2, extra2 otherwise), then saves the cache and returns the
        // new-entry data from settings.
        List<HiFiRepoRecommPlayList> recommPlayLists = RecommPlayListCache.loadRecommPlayLists();
        for (HiFiRepoRecommPlayList playlist: recommPlayLists) {
            int count = 0;
            if (playlist.count2 == 2) {
                count = KGPlayListDao.countPlaylistByName(playlist.title, 2);
            } else {
                count = KGPlayListDao.countPlaylistByName(playlist.extra2, 2);
            }
            // A match stores the count in count5 and sets count6 to 1; no match resets both to 0.
            if (count > 0) {
                playlist.count5 = count;
                playlist.count6 = 1;
            } else {
                playlist.count5 = 0;
                playlist.count6 = 0;
            }
        }
        RecommPlayListCache.saveRecommPlayLists(recommPlayLists);
        return CommonSettingPrefs.getInstance().getNewEntryPlaylistData();
    }

    /**
     * 跳转到独家歌单
     * @param json
     */
    private void jumpToExclusiveListDetailFragment(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "jumpToExclusiveListDetailFragment json:" + json);
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Title and image feed the list's name and cover; exclusiveType and exclusiveFrom
            // default to 0.
            String title = jsonObject.optString("title");// 标题
            String img = jsonObject.optString("img");// 图片
            int exclusiveType = jsonObject.optInt("exclusiveType");
            int exclusiveFrom = jsonObject.optInt("exclusiveFrom");
            Bundle bundle = new Bundle();
            bundle.putString("list_name", title);
            bundle.putString("list_cover", img);
            bundle.putInt("list_type", exclusiveType);
            bundle.putInt("list_from", exclusiveFrom);

            Activity activity = fragment.getActivity();
            // In MediaActivity the detail page is pushed on top; elsewhere it opens separately and
            // the current activity, when present, finishes.
            if (activity instanceof MediaActivity) {
                fragment.startFragment(ExclusiveListDetailFragment.class, bundle);
            } else {
                FragmentLauncher.startFragment(ExclusiveListDetailFragment.class, bundle);
                if (activity != null){
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showReopenPrivacyDialog() {
        MessageDialog dialog = new MessageDialog(fragment.getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage(fragment.getContext().getResources().getString(R.string.kg_privacy_setting_dialog_recommend_reopen));
        dialog.setButtonMode(2);
        // The dialog uses two buttons; only the positive one acts, by turning the personalised
        // service back on.
        dialog.setPositiveText("开启");
        dialog.setNegativeText("取消");
        dialog.show();
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                enablePersonalizedService();
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
    }

    //开启个性化服务
    private void enablePersonalizedService() {
        // The preference is written on the io scheduler and the toast is shown on the main thread;
        // map returns null, and onNext still receives it and shows the toast.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String s) {
                        savePersonFmFlag(s);
                        return null;
                    }

                    public void savePersonFmFlag(String s) {
                        AudioSettingsPreferences.getInstance().setEnablePersonFm(true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        ToastUtils.showToast(fragment.getContext(), "您已成功开启个性化服务");
                    }
                });

    }

    /**
     * 发出banner状态变化事件
     */
    private void postBannerState(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int hasBanner = jsonObject.optInt("hasBanner");
            double height = jsonObject.optDouble("height", 0);
            boolean canSwipe = jsonObject.optBoolean("canSwipe");

            int state;
            // The state comes from two flags: 0 when swiping is off, 1 when swiping is on with a
            // banner, 2 when swiping is on without one; the height is sent alongside, as a sticky
            // event.
            if (!canSwipe) {   // 不可滑动
                state = 0 ;
            } else if (1 == hasBanner) {      // 可滑动, 有banner
                state = 1;
            } else {
                state = 2;      // 可滑动, 无banner
            }
            EventBus.getDefault().postSticky(new CountRatioPair(state, height));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getWebStatusInfo(String json) {
        String resultStr = "";//返回的json 字符串
        try {
            JSONObject jsonObject = new JSONObject(json);//参数信息
            String originalUrl = jsonObject.optString("url");
            // A flag per URL: the first call for a URL reads the default 1, and the 0 written
            // below makes every later call for that URL report 0.
            int isFirst = PreferenceUtils.getInt(context, originalUrl, 1);
            JSONObject resultJson = new JSONObject();
            resultJson.put("isFirst", isFirst);
            resultJson.put("statusBarHeight", DisplayUtils.getStatusBarHeight(context));
            // The title-bar height is the resource dimension cast to int; the status-bar height
            // comes from DisplayUtils.
            resultJson.put("titleBarHeight",(int) context.getResources().getDimension(R.dimen.common_title_bar_height));
            PreferenceUtils.putInt(context, originalUrl, 0);
            resultStr = resultJson.toString();
            if (DebugLog.enabled) {
                DebugLog.logInfo("rmt log: "+resultStr);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return resultStr;
    }

    public void handleTitleBar(String data) {
        try{
            JSONObject json = new JSONObject(data);
            int isSave = json.optInt("isSave", 1);
            String linkUrl = json.optString("linkUrl");        //当前的链接地址
            String title = json.optString("title");            //标题
            int type = json.optInt("type", 1);

            // With isSave 1 (the default) and a non-blank linkUrl, the URL is pushed on the shared
            // stack for the back handlers to return to.
            if (isSave == 1 && !StringUtils.isBlank(linkUrl)) {
                getUrlStack().push(linkUrl);        //加入url堆栈
                if (DebugLog.enabled) {
                    DebugLog.logInfo("rmt log 分类加入网址：" + linkUrl);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                fragment.getTitleDelegate().setTitle(title);
            }
            // Only type 2 uses "msg", as the text of the confirmation dialog the back handler may
            // show.
            if (type == 2) {
                String titleLeft = json.optString("msg");
                callback.setTitle(titleLeft);
            }
            // The type is applied through setBackState, so type 2 turns the current state into its
            // ask-first variant; the handler is then installed on the title bar.
            callback.setBackState(type);
            fragment.getTitleDelegate().setBackListener(callback);
        } catch (JSONException jsonEx){
            callback.setBackState(1);
            fragment.getTitleDelegate().setBackListener(callback);
        }
    }

    public void handleShareInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int isShow = jsonObject.optInt("isShow", 0);
            // getJSONObject makes "shareInfo" required; without it nothing is stored and the
            // previous share data stays.
            JSONObject shareInfo = jsonObject.getJSONObject("shareInfo");
            String linkUrl = shareInfo.optString("linkUrl");
            String imageUrl = shareInfo.optString("picUrl");
            String info = shareInfo.optString("content");
            String txt = shareInfo.optString("title");
            if(isShow==1){
                // Stored as "title,content,picUrl,linkUrl" under the same key showTitleMenu
                // checks; any other isShow clears it, which hides the share menu item.
                String value = txt + "," + info + "," + imageUrl + "," + linkUrl;
                PreferenceUtils.putString(fragment.getActivity(), "kg_felxo_web_fragment_show_hide_share", value);
            }else {
                PreferenceUtils.putString(fragment.getActivity(), "kg_felxo_web_fragment_show_hide_share", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void playFm2(String json) {
        if (!TextUtils.isEmpty(json)) {
            String sourcePath = "";
            if (null != fragment) {
                sourcePath = fragment.getSourcePath();
            }
            int fmId;
            int fmType;
            try {
                JSONObject jsonObject = new JSONObject(json);
                fmId = jsonObject.optInt("fmId");
                fmType = jsonObject.optInt("fmType");
                String categoryByFmId = MediaPathConstants.newPathBuilder().addSegment(sourcePath).addSegment("电台").toString();
                // When radio is not playing a new request starts. When the player is playing and
                // fmId equals getQueueSize(), it pauses; when radio is playing and they match, it
                // resumes; otherwise a new request starts.
                if (!PlaybackServiceUtil.isRadioPlaying()) {
                    new NetRequestor(fragment, this, categoryByFmId).clickPlayRequest(null, fmId, fmType, 5);
                } else if ((PlaybackServiceUtil.isPlaying()) && (PlaybackServiceUtil.getQueueSize() == fmId)) {
                    PlaybackServiceUtil.pause();
                } else if (PlaybackServiceUtil.isRadioPlaying() && (PlaybackServiceUtil.getQueueSize() == fmId)) {
                    PlaybackServiceUtil.play();
                } else {
                    new NetRequestor(fragment, this, categoryByFmId).clickPlayRequest(null, fmId, fmType, 5);
                }
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        }
    }

    /**
     * 播放mv
     */
    public void jumpToMv(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String mvHash = jsonObject.optString("mvHash");
            String mvFilename = jsonObject.optString("mvFilename");
            String mvSinger = jsonObject.optString("mvSinger");
            String mvImgUrl = jsonObject.optString("mvImgUrl");
            String sourcePath = "";
            if (null != fragment) {
                sourcePath = fragment.getSourcePath();
            }
            String sMvPlaySource = MediaPathConstants.newPathBuilder().addSegment(sourcePath).addSegment("MV").toString();
            ArrayList<MV> mvList = new ArrayList<MV>();
            // A single MV is built from the page fields and played, tagged with the source path
            // plus the "MV" segment.
            MV mv = new MV("");
            mv.setHash(mvHash);
            mv.setFileName(mvFilename);
            mv.setImgUrl(mvImgUrl);
            mv.setSinger(mvSinger);
            mvList.add(mv);
            MvPlaybackHelper mvPlaybackHelper = new MvPlaybackHelper(fragment);
            mvPlaybackHelper.playMvList(mvList, sMvPlaySource, 0, 0);
        } catch (JSONException jsonEx){
            jsonEx.printStackTrace();
        }
    }


    public void jumpToRank(String json){
        try {
            JSONObject jsonObject  = new JSONObject(json);
            int rankId = jsonObject.optInt("rankId");
            int rankType = jsonObject.optInt("rankType");
            String rankName = jsonObject.optString("rankName");
            String rankBannerImg = jsonObject.optString("rankBannerImg");
            String rankImage = jsonObject.optString("rankImage");
            String rankDesc = jsonObject.optString("rankDesc");
            Bundle bundle = new Bundle();
            bundle.putString("rank_name", rankName);
            bundle.putInt("rank_id", rankId);
            bundle.putInt("rank_type", rankType);
            bundle.putString("rank_description_intro", rankDesc);
            bundle.putString("list_image_url", rankBannerImg);
            bundle.putString("detail_image_url", rankImage);
            // The host fragment's own arguments get the custom identifier before the ranking page
            // opens.
            fragment.getArguments().putString("key_custom_identifier", "排行榜");
            fragment.startFragment(RankingSingleSongFragment.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jumpToMvList(String json){
        try {
            JSONObject jsonObject  = new JSONObject(json);
            int vid = jsonObject.optInt("mvListId");
            String  title = jsonObject.optString("mvListTitle");
            Bundle bundle = new Bundle();
            bundle.putInt("vid", vid);
            bundle.putString("title", title);
            bundle.putInt("mv_page_entry_key", 1);
            // As in jumpToRank, the identifier goes into the host fragment's arguments before the
            // MV list page opens.
            fragment.getArguments().putString("key_custom_identifier", "MV歌单");
            fragment.startFragment(MVDetailFragment.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 跳转到标签界面
    public void jumpToTag(String json) {
        try {
            JSONObject jsonObject  = new JSONObject(json);
            // All tag ids default to 0 when missing; the tag name is used both as the title and as
            // the parent name.
            int tagId = jsonObject.optInt("tagId");
            int songTagId = jsonObject.optInt("songTagId");
            int specialTagId = jsonObject.optInt("specialTagId");
            int albumTagId = jsonObject.optInt("albumTagId");
            String bannerUrl = jsonObject.optString("bannerUrl");
            String tagName = jsonObject.optString("tagName");
            Bundle bundle = new Bundle();
            bundle.putString("title_key", tagName);
            bundle.putInt("current_tag_id", tagId);
            bundle.putString("current_banner_url", bannerUrl);
            bundle.putInt("current_song_tag", songTagId);
            bundle.putInt("current_special_tag", specialTagId);
            bundle.putInt("current_album_tag", albumTagId);
            bundle.putString(" tag_parent_name", tagName);
            fragment.startFragment(TagDetailFragment.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs the page's group request. groupid and memberid are included only when non-empty;
     * callback, format and a seconds timestamp "_t" are always included. The reply repeats the
     * signed fields with version 2.
     */
    private String buildReturnJson(String signedParams) {
        String result = "";
        try {
            if (DebugLog.enabled) {
                DebugLog.log("kim", "return json:"+ signedParams);
            }
            JSONObject paramsJson = new JSONObject(signedParams);
            String groupid = paramsJson.optString("groupid");
            String callback = paramsJson.optString("callback");
            String format = paramsJson.optString("format");
            String memberid = paramsJson.optString("memberid");

            // The same fields that go into the sign are echoed in the reply, so the page sends
            // exactly what was signed.
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            if (!TextUtils.isEmpty(groupid)) {
                params.put("groupid", groupid);
            }
            params.put("callback", callback);
            params.put("format", format);
            if (!TextUtils.isEmpty(memberid)) {
                params.put("memberid", memberid);
            }
            String _t = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            params.put("_t", _t);
            String secretStrings = "YOUR_SIGN_SECRET";
            String sign = SecureSignShareUtils.signRequest(secretStrings, params, null);

            JSONObject resultJson = new JSONObject();
            resultJson.put("sign", sign);
            resultJson.put("_t", _t);
            if (!TextUtils.isEmpty(groupid)) {
                resultJson.put("groupid", groupid);
            }
            resultJson.put("callback", callback);
            resultJson.put("format", format);
            if (!TextUtils.isEmpty(memberid)) {
                resultJson.put("memberid", memberid);
            }
            resultJson.put("version", 2);
            // Status is 1 only when a sign was produced; otherwise status 0 with the error text
            // "sign is null".
            resultJson.put("status", TextUtils.isEmpty(sign) ? 0 : 1);
            resultJson.put("error", TextUtils.isEmpty(sign) ? "sign is null" : "");
            result = resultJson.toString();
            if (DebugLog.enabled) {
                DebugLog.log("kim", "return str:"+ result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
	private com.zaltatro.android.mymusic.model.MyMusicModel myMusicModel;
	private com.zaltatro.common.useraccount.app.model.UserAccountModel userAccountModel;
	private boolean isClipboardBusy = false;
	private String extraInfo = "";
;

	private String getStatusBarInfoJson() {
		String result = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("status", 1);
			//状态栏的高度
			int statusBarHeight = 0;
			int titleBarHeight = 0;
			// Below API 19 both heights stay 0; the dp values are then 0 too.
			if (Build.VERSION.SDK_INT >= 19) {
				statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
				titleBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height);
			}
			jObj.put("statusBarHeight", statusBarHeight);
			jObj.put("titleBarHeight", titleBarHeight);
			jObj.put("dpStatusBarHeight", DisplayUtils.px2dip(KGCommonApplication.getContext(), statusBarHeight));
			jObj.put("dpTitleBarHeight", DisplayUtils.px2dip(KGCommonApplication.getContext(), titleBarHeight));
			// The display density is sent too, so the page can convert between the two units
			// itself.
			jObj.put("dp",KGCommonApplication.getContext().getResources().getDisplayMetrics().density);
			result = jObj.toString();
		} catch (Exception e) {
		}
		return result;
	}

	private void postMusicFeesEvent() {
		// Posts a MusicFeesEvent with -1 for whatever subscribes to it.
		EventBus.getDefault().post(new com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent(-1));
	}

	/**
	 * Command 199: uploads temp.mp4 from the temp directory on the io scheduler; the page gets
	 * kgUploadREC with "1" and the URL on success, or "0".
	 */
	private void uploadRecordFile() {
		// 绑定生命周期
		fragment.enableRxLifeDelegate();
		File recordFile = new File(CommonConstants.TEMP_DIR, "temp.mp4");
		Observable.just(recordFile).subscribeOn(Schedulers.io()).map(new Func1<File, UploadResult>() {
			@Override
			public UploadResult call(File file) {
				try {
					FileUploader fileUploader = new FileUploader();
					// An upload exception becomes a null result.
					return fileUploader.upload(file, "mobileprotected");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread()).compose(fragment.bindUntilEvent(LifecycleEvent2.STOP))
				.subscribe(new rx.Observer<UploadResult>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						callJsCallback("KgWebMobileCall.kgUploadREC", "0", "");
					}

					@Override
					public void onNext(UploadResult result) {
						callJsCallback("KgWebMobileCall.kgUploadREC", result.isSuccess() ? "1" : "0", result.url);
					}
				});
	}

	/**
	 * Sends {"status": status, "url": url} to the named page function; uploadVoice passes a file
	 * name in the url field.
	 */
	private void callJsCallback(String method, String status, String url) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("status", status);
			jObject.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webCallback.loadUrl("javascript:" + method + "(" + jObject.toString() + ")");
	}

	public void postBuyEvent() {
		// Code 100 with empty texts goes out as a BuyResultEvent.
		EventBus.getDefault().post(new BuyResultEvent(100, "", "", ""));
	}

	public void finishAfterBuySuccess() {
		// The purchase broadcast is sent before the activity finishes; the activity is told about
		// the buy first when it implements BuySuccessListener.
		BroadcastUtils.send(new Intent("com.zaltatro.viper.action.buy_music_success"));
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			if (activity instanceof BuySuccessListener) {
				((BuySuccessListener) activity).onBuySuccess("from-h5-cmd->165");
			}
			activity.finish();
		}
	}

	private void finishActivity() {
		// Does nothing when the fragment is gone or no longer alive.
		if (fragment != null && fragment.isAlive()) {
			// 关闭当前页面
			fragment.getActivity().finish();
		}
	}

	/**
	 * Type 0, which is also the result of missing or malformed JSON, uses finishPage; 1 closes
	 * only this fragment; any other value finishes the host activity.
	 */
	private void handleCloseType(String args) {
		int type = 0;
		try {
			JSONObject json = new JSONObject(args);
			type = json.optInt("type");
		} catch (JSONException e) {
		}

		if (type == 0) {
			finishPage();
		} else if (type == 1) {
			//关闭当前窗口
			fragment.finish();
		} else {
			//关闭父窗口
			finishActivity();
		}
	}

	private String getSearchArguments() {
		Bundle b = fragment.getArguments();
		JSONObject jObj = new JSONObject();
		// Without arguments the method returns ""; a missing searchNumber reads as 0.
		if (b != null) {
			try {
				jObj.put("keyName", b.getString("keyName"));
				jObj.put("searchNumber", b.getInt("searchNumber"));
				return jObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private void openSongSelectHistory() {
		// The argument is set on the host fragment before the history list is pushed.
		fragment.getArguments().putBoolean("key_identifier_append_title", false);
		fragment.startFragment(NewSongSelectHistoryListFragment.class, null);
	}

	private String getMusicFeesStatus() {
		try {
			boolean isLogin = com.zaltatro.common.environment.UserVipHelper.hasLoginUser();
			JSONObject jSONObject = new JSONObject();
			String balance = null;
			if (isLogin) {
				// requestBalance keeps the refreshed balance and returns it (the one kept before
				// when the request fails).
				balance = new com.zaltatro.common.musicfees.protocol.balance.WalletBalanceProtocol().requestBalance(this.context);
			}
			jSONObject.put("status", isLogin ? 1 : -1);
			// A missing balance reads as "0".
			jSONObject.put("coin", isLogin ? (TextUtils.isEmpty(balance) ? "0" : balance) : 0);
			jSONObject.put("error", "");
			return jSONObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void reportEasyTrace(String args) {
		try {
			JSONObject json = new JSONObject(args);
			int id = json.optInt("id", 0);
			String name = json.optString("name");
			String category = json.optString("category");
			String source = json.optString("source", "");
			String dest = json.optString("dest", "");
			// Event 450 also bumps a local counter preference by one before the trace goes out.
			if (id == 450) {
				int ssnh = PreferenceUtils.getInt(fragment.getContext(), "kugou_high_listen_select_new_song", 0);
				PreferenceUtils.putInt(fragment.getContext(), "kugou_high_listen_select_new_song", ssnh + 1);
			}
			com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask task;
			// The source is passed only when the page sent one; dest is always set, as "" when
			// missing.
			if (StringUtils.isEmpty(source)) {
				task = new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(context, id,
						name, category);
			} else {
				task = new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(context, id,
						name, category, source);
			}
			task.setDest(dest);
			BackgroundServiceUtil.trackTask(task);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void addSongToHighListenHistory(String args) {
		try {
			JSONObject json = new JSONObject(args);
			// The song's source path is built from the previous source path, or from "" without a
			// fragment.
			String previousPath = (fragment == null ? "" : fragment.getPreviousSourcePath());
			String sourcePath = com.zaltatro.framework.statistics.path.MediaPathConstants.newPathBuilder()
					.addSegment(previousPath).toString();

			// 构造歌曲对象
			KGSong song = new KGSong(sourcePath);
			com.zaltatro.framework.common.entity.SongNameInfo songInfo = SongTitleParser.parseBracketTitle(StringUtils.normalize(json.optString("name")));
			song.setSongSource(1);
			song.setSid(json.optLong("sid"));
			song.setDisplayName(songInfo.getSongName());
			String hash0 = json.optString("hash");
			// optString never returns null, so the hash is always set, lowercased and given hash
			// flag 300.
			if (hash0 != null) {
				song.setHash(hash0.toLowerCase());
				song.setHashFlag(300);
			}
			song.setSize((long) json.optInt("size"));
			song.setExtName(json.optString("ext"));
			song.setDuration((long) json.optInt("time"));
			song.setBitrate(json.optInt("bitrate"));
			song.setSourceCode("10");
			song.setTrack(json.optInt("trac"));
			song.setM4aHash(json.optString("m4ahash").toLowerCase());
			song.setM4aSize(json.optInt("m4asize"));

			song.setHqHash(json.optString("320hash").toLowerCase());
			song.setHqSize(json.optInt("320size"));
			song.setApeHash(json.optString("hash_ape").toLowerCase());
			song.setApeSize(json.optInt("filesize_ape"));

			song.setMvHash(json.optString("mvhash").toLowerCase());
			// 是否为VIP歌曲
			song.setVip(json.optInt("vip"));
			song.setFailProcess(json.optInt("fail_process"));

			song.setPayType(json.optInt("pay_type"));
			song.setType(json.optString("type"));

			song.setAlbumAudioId(json.optLong("album_audio_id", 0));
			song.setPrivilege(json.optInt("privilege"));

			song.setOldCpy(json.optInt("old_cpy", -1));
			song.setAppVersion(DisplayUtils.getVersionCode());
			com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils.applyTransParam(json, song);
			// The three privileges are set only when all three are present as integers; otherwise
			// the exception is swallowed and only the single "privilege" above applies.
			try {
				song.setPrivileges(json.getInt("privilege"), json.getInt("320privilege"),
						json.getInt("sqprivilege"));
				DebugLog.e("sunny", "privilege:" + json.getInt("privilege")
						+ "320privilege:" + json.getInt("320privilege") + "sqprivilege:"
						+ json.getInt("sqprivilege"));
			} catch (Exception e) {

			}
			song.setImgUrl(json.optString("pic"));
			//先生成一个假的高潮挑歌历史歌单
			Playlist highListenPlaylist = null;
			// Looks for the hidden history playlist among playlists of type -1 by its fixed name.
			List<Playlist> lists = KGPlayListDao.getPlaylistsByType(-1);

			if (lists != null && lists.size() > 0) {
				for (Playlist pl : lists) {
					if (pl.getName().equals("高潮挑歌历史log")) {
						highListenPlaylist = pl;
						break;
					}
				}
			}
			// The first use creates the hidden playlist with list type -1 and inserts it.
			if (highListenPlaylist == null) {
				highListenPlaylist = new Playlist();
				highListenPlaylist.setName("高潮挑歌历史log");
				highListenPlaylist.setIntroduction("NewSongSelectHistoryFake");
				highListenPlaylist.setListType(-1);
				KGPlayListDao.insertPlaylistRow(highListenPlaylist, false);
			}

			// Duplicates are detected by hash within that playlist.
			boolean isSongExistInHighListenDB = PlaylistSongDao.countByHash(
					highListenPlaylist.getPlaylistId(), song.getHash()) > 0;
			//插入歌曲数据
			if (!isSongExistInHighListenDB) {
				List favoriteSongs = new ArrayList<>();
				favoriteSongs.add(song.toKGMusic());
				// A new song is added through CloudFavoriteTool with the history list's class name
				// as the source.
				CloudFavoriteTool.getInstance().addToPlaylist(false, favoriteSongs, highListenPlaylist,
						false, false, null, NewSongSelectHistoryListFragment.class.getName(),
						false, fragment.getContext().getMusicFeesDelegate());
			} else { // 只更新addtime
				ContentValues values = new ContentValues();
				values.put("addtime", System.currentTimeMillis());
				long songId = 0;
				// The song id comes from the song table when the hash is there, otherwise from the
				// playlist entry.
				KGMusic mFake = SongDao.findByHash(song.getHash());
				if (mFake != null) {
					songId = mFake.getSongId();
				} else {
					songId = PlaylistSongDao.findByHash(highListenPlaylist.getPlaylistId(),
							song.getHash()).getMusic().getSongId();
				}
				// Only "addtime" changes, so a repeated song moves to the top of a list ordered by
				// add time.
				int count2 = KGCommonApplication.getContext().getContentResolver().update(PlaylistSongTable.playlistSongTagUri, values, "songid = ?", new String[]{String.valueOf(songId)});
				if (DebugLog.isDebug) {
					DebugLog.d("hjk log 挑歌历史更新歌曲数据addtime:" + count2);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs after the catch, so the flag is set even when the JSON could not be parsed.
		PreferenceUtils.putInt(context, "high_listen_fav", 1);
	}
	public void setToolbarVisibility(String jsonStr) {
		try {
			 JSONObject json = new JSONObject(jsonStr);
			int isHistory = json.optInt("history",0);
			int isCopy = json.optInt("link",1);
			int browser = json.optInt("browser",1);
			int isRefresh = json.optInt("refresh",1);
			// The four 0/1 values are read as a binary number, history first. Example: history 0,
			// link 1, browser 1, refresh 1 gives "0111", which is 7; a value other than 0 or 1
			// fails to parse and the catch skips everything.
			int flag = Integer.parseInt(""+isHistory+isCopy+browser+isRefresh,2);
			// A result of 0 hides the menu button.
			if(flag == 0){
				//隐藏菜单
				fragment.getTitleDelegate().setMenuVisible(false);
			}
			String key ;
			// Pages that send "history" store flags under a separate key from those that do not;
			// showTitleMenu then reads that same key.
			if(json.has("history")){
				key = "kg_immersion_web_fragment_show_hide_fun";
				PreferenceUtils.putInt(fragment.getActivity(),key, flag);
			}else {
				key = "kg_felxo_web_fragment_show_hide_fun";
				PreferenceUtils.putInt(fragment.getActivity(), key, flag);
			}
			showTitleMenu(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * prefKey is the preference key that holds the menu flags. Bit 0x1 is refresh, 0x2 is
	 * browser, 0x4 is copy link and 0x8 is history, matching the packing in setToolbarVisibility.
	 */
	protected void showTitleMenu(String prefKey) {
		List<FlexoMenuFactory.MenuItemData> menuItemDatas = new ArrayList<FlexoMenuFactory.MenuItemData>();
		// The default 0x7 shows refresh, browser and copy link, and leaves history hidden.
		int initFlags = 0x7;
		int flags  = PreferenceUtils.getInt(fragment.getActivity(), prefKey, initFlags);
		if ((flags & 0x1) == 0x1) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(0, R.string.web_menu_refresh, R.drawable.ic_title_menu_refresh));
		}
		if((flags & 0x2) == 0x2) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(1, R.string.web_menu_out_open_url, R.drawable.ic_title_menu_bowser));
		}
		if((flags & 0x4) == 0x4) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(2, R.string.web_menu_copy_url, R.drawable.ic_title_menu_copy_url));
		}
		if((flags & 0x8) == 0x8) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(3, R.string.web_menu_history, R.drawable.ic_title_menu_history_entrance));
		}
		//如果提供了分享功能，则显示分享按钮，否则不显示
		if(!StringUtils.isEmpty(PreferenceUtils.getString(fragment.getActivity(),"kg_felxo_web_fragment_show_hide_share",""))) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(4, R.string.web_menu_share, R.drawable.ic_title_menu_share));
		}
		// An extra URL-input item is added only for a logged-in user with one fixed user name.
		if (UserVipHelper.hasLoginUser() && "demotester".equalsIgnoreCase(UserVipHelper.getUserName())) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(5, R.string.web_menu_input_url, R.drawable.ic_title_menu_bowser));
		}
		FlexoMenuFactory flexoMenuFactory = new FlexoMenuFactory();
		// The menu callback gets webCallback, so the items act on this page.
		fragment.getTitleDelegate().setMenuListener(flexoMenuFactory.createCallback(fragment,webCallback,menuItemDatas));
	}

	/**
	 * "browser" defaults to 0 and falls through to the in-app web page, like any unlisted value. 101
	 * does nothing when "url" is empty.
	 */
	private void handleBrowserAction(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			int actionType = json.optInt("browser", 0);
			if (actionType == 1) {
				FlexoUrlOpener.openBrowserIntent(context, jsonStr);
			} else if (actionType == 2) {
				FlexoUrlOpener.openWebPage(context, jsonStr);
			} else if (actionType == 3) {
				// json.put changes the parsed object and returns it, so the page's own fields go
				// along with the added flag.
				FlexoUrlOpener.openFlexoPage(this.fragment, json.put("isFullScreen", 1).toString());
			}  else if (actionType == 4) {
				FlexoUrlOpener.openFlexoPage(this.fragment, json.put("isTransparent", 1).toString());
			} else if (actionType == 20) {
				// Type 20 opens the purchase screen with a fixed 60-second listen limit and the
				// "play" trigger.
				Intent intent = new Intent("com.zaltatro.viper.music.buy.action");
				Bundle bundle = new Bundle();
				bundle.putInt("listenSeconds", 60);
				bundle.putString("triggerType", "播放");
				bundle.putBoolean("extra_from_open_vip_h5", true);
				bundle.putBoolean("is_from_h5", true);
				bundle.putBoolean("canSwipe", false);
				intent.putExtras(bundle);
				this.fragment.startActivity(intent);
			} else if (actionType == 101) {
				String url = json.optString("url");
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent("com.zaltatro.viper.music.buy.action");
					Bundle bundle = new Bundle();
					bundle.putBoolean("extra_from_other", true);
					bundle.putString("web_url", url);
					bundle.putBoolean("is_from_h5", true);
					bundle.putBoolean("canSwipe", false);
					intent.putExtras(bundle);
					this.fragment.startActivity(intent);
				}
			} else {
				//默认h5打开
				FlexoUrlOpener.openFlexoPage(this.fragment, jsonStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String dispatchCommand(int command) {
		if (DebugLog.isDebug) {
			DebugLog.log("zhaolei", "KugouTingWebLogic-->superCall,cmd="+command);
		}
		switch (command) {
			case 101:
				return getUserInfoJson();
			case 102:
				gotoLogin(null);
				return "";
			case 103:
				gotoRegister();
				return "";
			case 122:
				// 122 and 20010 are answered by the web callback; 20011 clears its page data.
				return this.webCallback.getPlayStatus();
			case 124:
				return getWusingInfo();
			case 129:
				return getWusingStatus();
			case 130:
				return refreshRecommPlayList();
			case 137:
				return getUnicomInfoJson();
			case 139:
				return getMusicFeesStatus();
			case 144:
				refreshUserAccount();
				return "";
			case 145:
				openSongSelectHistory();
				// 没有 break，继续返回 151 的结果
			case 151:
				return getTrafficInfoJson();
			case 157:
				return getSearchArguments();
			case 158:
				finishActivity();
				return "";
			case 165:
				finishAfterBuySuccess();
				return "";
			case 172: {
				// 172 opens the authentication activity.
				Intent intent = new Intent(fragment.getContext(), AuthMainActivity.class);
				fragment.startActivity(intent);
				return "";
			}
			case 176:
				postBuyEvent();
				return "";
			case 189:
				return getPlayStatusJson();
			case 191:
				return getShoppingAppsInstalled();
			case 196:
				postMusicFeesEvent();
				return "";
			case 199:
				uploadRecordFile();
				return "";
			case 211:
				refreshFlowUi();
				return "";
			case 229:
				uploadPicture();
				return "";
			case 231:
				return getStatusBarInfoJson();
			case 740:
				return getEQData();
			case 802:
				return getBatteryStatus();
			case 807:
				return buildLoginStatusJsonExt();
			// 1070 always answers isSupport 1.
			case 1070: {
				String result = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("isSupport", 1);
					result = jsonObject.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
			case 10006:
				openBreakIn();
				return "";
			case 20001:
				// Share type 1 answers with the current song's details; any other type answers
				// with the current list's.
				if (ShareHelper.getShareType() == 1) {
					//分享歌曲
					return buildShareSongJson();
				} else {
					return buildShareListJson();
				}
			case 20004: {
				return buildLoginStatusJson();
			}
			case 20006: {
				return buildLoginRealNameStatusJson();
			}
			case 20010:
				return this.webCallback.getPageData();
			case 20011:
				this.webCallback.clearPageData();
				return "";
			default:
				break;
		}

		return "";
	}

	private String buildShareSongJson() {
		// When no song is being shared the reply is an empty object "{}".
		JSONObject share = new JSONObject();
		ShareSong shareSong = ShareHelper.getCurrentSong();
		if (shareSong != null) {
			try {
				share.put("shareType", ShareHelper.getShareType());
				share.put("songName", shareSong.songName);
				share.put("singerName", shareSong.singerName);
				share.put("mixsongid", shareSong.mixId);
				share.put("fileHash", shareSong.hash);
				share.put("albumId", shareSong.albumId);
				share.put("qualitylevel", shareSong.qualityLevel);
				share.put("hqduration", shareSong.hqDuration);
				share.put("hqHash", shareSong.hqHash);
				share.put("hqSize", shareSong.hqSize);
				share.put("sqduration", shareSong.sqDuration);
				share.put("sqHash", shareSong.sqHash);
				share.put("sqSize", shareSong.sqSize);
				share.put("resduration", shareSong.resDuration);
				share.put("resfilehash", shareSong.resFileHash);
				share.put("resfilesize", shareSong.resFileSize);
				share.put("superduration", shareSong.superDuration);
				share.put("superfileHash", shareSong.superFileHash);
				share.put("superfileSize", shareSong.superFileSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return share.toString();
	}

	private String buildShareListJson() {
		// When no list is being shared the reply is "{}".
		JSONObject share = new JSONObject();
		ShareList shareList = ShareHelper.getCurrentList();
		if (shareList != null) {
			try {
				share.put("shareType", ShareHelper.getShareType());
				share.put("type", shareList.getType());
				share.put("id", shareList.getListId());
				share.put("name", shareList.getName());
				share.put("img", shareList.getImageUrl());
				share.put("singName", shareList.getSingerName());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return share.toString();
	}

	private String buildLoginStatusJson() {
		String result = "";
		try {
			JSONObject jobj = new JSONObject();
			// status is a boolean from isNewUserWindowOpen, not a number.
			jobj.put("status", isNewUserWindowOpen());
			result = jobj.toString();
		} catch (Exception e) {

		}

		return result;
	}

	private boolean isNewUserWindowOpen() {
		// A stored time of 0 means never shown, so the window is open; otherwise it stays closed
		// until at least one day has passed.
		final long time = SettingPreferences.getInstance().getMyCouponShow();
		if (time == 0) {
			return true;
		}
		final long nowtime = System.currentTimeMillis();
		if (DateCheckUtils.daysBetween(time, nowtime) < 1) {
			return false;
		}
		return true;
	}

	private void postUserCloseEvent(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				// A missing field posts UserCloseEvent(false); empty input posts nothing.
				boolean isUserClose = object.optBoolean("isUserClose");
				EventBus.getDefault().post(new com.zaltatro.hw.app.ui.event.UserCloseEvent(isUserClose));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshFlowUi() {
		// Only a FlowWebFragment web callback is refreshed, on the UI thread; other hosts are left
		// alone.
		if (this.webCallback instanceof com.zaltatro.android.netmusic.discovery.flow.ui.FlowWebFragment) {
			final com.zaltatro.android.netmusic.discovery.flow.ui.FlowWebFragment _mash = (com.zaltatro.android.netmusic.discovery.flow.ui.FlowWebFragment) this.webCallback;
			fragment.runOnUITread(new Runnable() {
				@Override
				public void run() {
					_mash.refreshFlow();
				}
			});
		}
	}

    /** Builds the China Unicom and king card status JSON for the page. */
    public String getUnicomInfoJson() {
        VipStatus vipStatus = new VipStatus();

        String actualPhoneNumber = UnicomSettings.getInstance().getCurrentSim();
        // When the stored token number is set but differs from the current SIM, the token is
        // cleared and the phone number is reset to the current SIM, so data for another card is
        // not reused.
        if (!TextUtils.isEmpty(UnicomSettings.getInstance().getMoonNumber())
                && !actualPhoneNumber.equals(UnicomSettings.getInstance().getMoonNumber())) {
            UnicomSettings.getInstance().setMoonNumber("");
            UnicomSettings.getInstance().setPhoneNumber(actualPhoneNumber);
        }

        UnicomSettings settings = UnicomSettings.getInstance();
        UnicomTrafficStats trafficStats = UnicomTrafficStats.getInstance();
        long currentTime = trafficStats.getTraffic();
        int netWorkType = DisplayUtils.getNetworkTypeValue(context);
        // On network type values above 2 traffic is synced from the current counter only while the
        // proxy is on; on other types the plain sync runs.
        if (netWorkType > 2) {
            if (UnicomProxyHelper.isUnicomProxyOn()) {
                trafficStats.syncTraffic(currentTime, settings);
            }
        } else {
            trafficStats.syncTraffic(settings);
        }

        // The current counter is stored as the new baseline before the day and month totals are
        // read.
        settings.setTempTraffic(currentTime);
        long useDayTraffic = settings.getDayTraffic();
        long useMonthTraffic = settings.getMonthTraffic();

        vipStatus.phoneNum = UnicomSettings.getInstance().getPhoneNumber();
        vipStatus.simNo = actualPhoneNumber;
        vipStatus.token = UnicomSettings.getInstance().getMoonNumber();
        vipStatus.status = UnicomSettings.getInstance().getSubStatus();
        vipStatus.day = useDayTraffic;
        vipStatus.month = useMonthTraffic;
        vipStatus.unitTry3Days = StringUtils.parseInt(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SWITCHPARAM_UNITRY3DAYS), 0);
        vipStatus.oldUnitTry3Days = StringUtils.parseInt(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SWITCHPARAM_UNITRY3DAYS_OLDUSER), 0);
        // The extra card fields are filled only when isFlag91 is true, using their own traffic
        // record under the same network-type rule.
        if (UserVipHelper.isFlag91()) {
            KingCardPreferences setting = KingCardPreferences.getInstance();
            TrafficRecorder helper = new TrafficRecorder();
            if (DisplayUtils.getNetworkTypeValue(context) > 2) {
                helper.recordTraffic(currentTime, setting);
            } else {
                helper.resetPeriods(setting);
            }
            setting.setTempTraffic(currentTime);
            vipStatus.kingDay = setting.getCurrentTraffic();
            vipStatus.kingMonth = setting.getMonthTraffic();
            vipStatus.productId = setting.getProductId();
            vipStatus.stateTag = setting.getStateTag();
        }

        String resultString = vipStatus.toJson();
        if (DebugLog.isDebug) {
            DebugLog.error("amy-imsi", "resultString:" + resultString);
        }
        if (DebugLog.isDebug) {
            DebugLog.error("kingcard_log", "h5：" + resultString);
        }
        return resultString;
    }

    /** Callback from the front end; syncs status to the app side. */
    public String onUnicomCallback(String jsonString) {
        if (DebugLog.isDebug) {
            DebugLog.error("kingcard_log", "收到回调jsonString:" + jsonString);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("bob-unicom-dialog", "收到回调jsonString:" + jsonString);
        }
        VipStatus result = VipStatus.fromJson(jsonString);
        // The page's token is saved first; a fixed success code "000000" and the page's status and
        // phone number then reset the proxy state for the current SIM.
        UnicomSettings.getInstance().setMoonNumber(result.token);
        UnicomResult unicomResult = new UnicomResult();
        unicomResult.setResultCode("000000");
        unicomResult.setStatus(result.status);
        unicomResult.setPhoneNumber(result.phoneNum);
        // Product id and state tag are passed on only with status 8.
        if (result.status == 8) {
            unicomResult.setProductId(result.productId);
            unicomResult.setStateTag(result.stateTag);
        }
        UnicomProxyHelper.resetUnicomProxyStatus(UnicomSettings.getInstance().getCurrentSim(), unicomResult);

        // The dialog trace is sent only when "from" is "from_dialog" and status is 1. The page
        // always gets null back.
        if (!TextUtils.isEmpty(result.from) && "from_dialog".equals(result.from) && result.status == 1) { // China Unicom dialog tracking
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.UNICOM_DIALOG_TRACE));
        }

        return null;
    }

    /** Front end reports the China Telecom monthly subscription result to the app side. */
    public String reportPayStat(String jsonString) {
        ChinaNetProxyStatus result = ChinaNetProxyStatus.fromJson(jsonString);
        ChinaNetMonthlyResult monthlyResult = new ChinaNetMonthlyResult();
        // The stored result is always marked status "1"; the subscription state and phone number
        // come from the page, keyed by its SIM number.
        monthlyResult.setStatus("1");
        monthlyResult.setStat(result.subStatus);
        monthlyResult.setCallNumber(result.phoneNum);
        UnicomMonthlyHelper.saveMonthlyResult(result.simNum, monthlyResult, true);
        return null;
    }

    /** Builds the China Telecom proxy status and traffic JSON for the page. */
    public String getTrafficInfoJson() {
        ChinaNetProxyStatus chinaNetProxyStatus = new ChinaNetProxyStatus();
        ChinaNetProxyPreferences pre = ChinaNetProxyPreferences.getInstance();

        UnicomTrafficStats trafficStats = UnicomTrafficStats.getInstance();
        TrafficRecorder trafficRecorder = new TrafficRecorder();
        long curTime = trafficStats.getTraffic();
        long useDayTraffic = 0, useMonthTraffic = 0;

        int netWorkType = DisplayUtils.getNetworkTypeValue(context);
        // On network type values above 2 traffic is recorded only when isChinaUnicomCard is true;
        // on other types the periods are reset.
        if (netWorkType > 2) {
            if (UnicomProxyHelper.isChinaUnicomCard()) {
                trafficRecorder.recordTraffic(curTime, pre);
            }
        } else {
            trafficRecorder.resetPeriods(pre);
        }

        pre.setTempTraffic(curTime);

        long allMonthTraffic = pre.getCurrentTraffic();
        long monthTraffic = pre.getMonthTraffic();
        long beforDayTraffic = pre.getDiscardDayTraffic();
        long beforMonthTraffic = pre.getDiscardMonthTraffic();

        boolean beforeDaySameDay = DateFormatUtils.isSameDay(pre.getStartTime(), pre.getDiscardDay());
        // Example: a current total of 500 with a discarded 200 from the same day gives 300 for the
        // day; when the dates differ the whole total is counted.
        useDayTraffic = beforeDaySameDay ? (allMonthTraffic - beforDayTraffic) : allMonthTraffic;
        boolean beforeMonthSameDay = DateFormatUtils.isSameMonth(pre.getMonthTime(), pre.getDiscardMonth());
        // The month works the same way with the month values and isSameMonth.
        useMonthTraffic = beforeMonthSameDay ? (monthTraffic - beforMonthTraffic) : monthTraffic;

        pre.setTempTraffic(curTime);

        chinaNetProxyStatus.phoneNum = pre.getAvailablePhone();
        chinaNetProxyStatus.simNum = pre.getAvailableSim();
        chinaNetProxyStatus.subStatus = pre.getSubChinaNetStatus();
        chinaNetProxyStatus.dailyTraffic = useDayTraffic;
        chinaNetProxyStatus.monthlyTraffic = useMonthTraffic;

        return chinaNetProxyStatus.toJson();
    }

    public void startPay(String jsonString) {// channel:1支付宝,2银联,3微信
        if (!TextUtils.isEmpty(jsonString)) {
            Log.d("tomw", jsonString);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String type = jsonObject.optString("type", "");
                String key = jsonObject.optString("key", "");
                String appId = jsonObject.optString("appid", "");

                jsonObject.optString("ordernumber");
                if (DebugLog.isDebug) DebugLog.debug("KugouTingWebLogic", "appid：" + appId);
                // appid "2590" is the path with optional auto-renewal ("autopay" 1); other appids
                // pay once and send type 3 through the prepay flow. Both need non-empty type and
                // key.
                if ("2590".equals(appId)) {//自动续费
                    int autoPay = jsonObject.optInt("autopay", 0);
                    boolean isAutoPay = autoPay == 1 ? true : false;
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(key)) {
                        PayResultHandler mHandler = new PayResultHandler(this);
                        switch (type) {
                            case "1":
                                payWithAlipay(key, isAutoPay, mHandler);
                                break;
                            case "2":
                                // Type 2 hands the key to UPPayAssistEx with mode "00"; results
                                // come back to onActivityResult.
                                UPPayAssistEx.startPayByJAR(fragment.getActivity(), PayActivity.class, null, null, key, "00");
                                break;
                            case "3":
                                payWithWechat(key, isAutoPay);
                                break;
                        }
                    }
                } else if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(key)) {
                    // One-off type 1 payments are run by PayManager, and PayResultHandler reads
                    // the result string.
                    PayResultHandler mHandler = new PayResultHandler(this);
                    if (type.equals("1")) {
                        new PayManager().pay(fragment.getActivity(), mHandler, 1, key);
                    } else if (type.equals("2")) {
                        UPPayAssistEx.startPayByJAR(fragment.getActivity(), PayActivity.class, null, null, key, "00");
                    } else if (type.equals("3")) {//微信预下单
                        payWechatPrepay(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void payWithAlipay(String jsonString, boolean isAutoPay, PayResultHandler mHandler) {
        if (isAutoPay) {
            // Auto-renewal needs the payment app installed; otherwise a toast asks the user to
            // install it.
            if (ApkInfoReader.isAppInstalled(fragment.getActivity(), "com.eg.android.AlipayGphone")) {
                String appId = "";
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    appId = jsonObject.getString("appid");
                    url = jsonObject.getString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The deep link carries appid and the URL-encoded url from the key JSON; an empty
                // url opens nothing.
                if (!TextUtils.isEmpty(url)) {
                    Uri alipayUrl = Uri.parse("alipays://platformapi/startapp?appId=" + appId + "&" + "url=" + UrlEncodeUtils.urlEncode(url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
                    fragment.getActivity().startActivity(intent);
                }
            } else {
                fragment.showToast(R.string.viper_install_alipay);
            }
        } else {
            // Without auto-renewal the key goes to PayManager and the result comes back through
            // the handler.
            PayManager payManager = new PayManager();
            payManager.pay(fragment.getActivity(), mHandler, 1, jsonString);
        }
    }

    // 微信支付，isAutoPay 时为自动续费
    public void payWithWechat(String jsonString, boolean isAutoPay) {
        if (isAutoPay) {
            // Auto-renewal checks that the payment app is installed and adds the request as
            // "pay_auto"; without auto-renewal the pay activity opens without that check.
            if (ApkInfoReader.isAppInstalled(fragment.getActivity(), "com.tencent.mm")) {
                Intent payIntent = new Intent(fragment.getActivity(), WXPayEntryActivity.class);
                payIntent.putExtra("pay_app_type", "player2");
                payIntent.putExtra("pay_req_json_str", jsonString);
                payIntent.putExtra("pay_auto", jsonString);
                fragment.getActivity().startActivity(payIntent);
            } else {
                fragment.showToast(R.string.viper_install_wechat);
            }
        } else {
            Intent payIntent = new Intent(fragment.getActivity(), WXPayEntryActivity.class);
            payIntent.putExtra("pay_app_type", "player2");
            payIntent.putExtra("pay_req_json_str", jsonString);
            fragment.getActivity().startActivity(payIntent);
        }
    }

    //微信
    public void payWechatPrepay(String jsonString) {
        // The pay activity opens first; the prepay id is then remembered in cachedUrl. The result
        // arrives later as the pay-result broadcast handled in actionReceiver.
        Intent payIntent = new Intent(fragment.getActivity(), WXPayEntryActivity.class);
        payIntent.putExtra("pay_app_type", "player2");
        payIntent.putExtra("pay_req_json_str", jsonString);
        fragment.getActivity().startActivity(payIntent);

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("prepayid")) {
                cachedUrl = jsonObject.optString("prepayid", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转注册页面
     */
    public void gotoRegister() {
        // Needs a network connection and a logged-in user; a logged-out user sees the login dialog
        // instead.
        if (!DisplayUtils.isNetworkConnected(context)) {
            fragment.showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(context);
            return;
        }

        if (DebugLog.isDebug)
            DebugLog.debug("joek", "内嵌页点击注册");
        // The statistics listener is stopped with the current title before the registration screen
        // opens.
        eventPoster.onStop(fragment.getTitleDelegate().getTitleText());
        Intent intent = new Intent(context, CloudRegisterFragment.class);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("from_flexoweb_key", true);
        intent.putExtra("title_from_flexoweb_key", fragment.getTitleDelegate().getTitleText());
        intent.putExtra("title_key", context.getString(R.string.user_register));
        fragment.startActivity(intent);
    }

    /**
     * 跳转登录
     */
    public String gotoLogin(String arg) {
        if (DebugLog.isDebug) {
            DebugLog.debug("joek", "内嵌页点击登录");
        }
        // The argument is not read; the login activity always opens and the return is "".
        Intent intent = new Intent(fragment.getActivity(), KgUserFirstLoginActivity.class);
        fragment.startActivity(intent);
        return "";
    }

    /**
     * 获取用户信息
     */
    public String getUserInfoJson() {
        // WebSessionState is used as a carrier: errorCode holds the status, timestamp the user id,
        // desc the user name, name the nickname, channel the token, extra the mail, detail the
        // phone, source the photo, retryCount the VIP flag and level the isHiFiClient value.
        WebSessionState webSessionState = new WebSessionState();
        UserInfo userInfo = UserVipHelper.getLoginInfo();
        // A user id of 0 means logged out, and every field is filled with empty or zero values.
        if (userInfo.userId != 0) {
            webSessionState.setErrorCode(1);
            webSessionState.setTimestamp(userInfo.userId);
            webSessionState.setDesc(UserVipHelper.getUserName());
            webSessionState.setName(UserVipHelper.getNickname());
            webSessionState.setChannel(userInfo.token);
            webSessionState.setExtra(UserVipHelper.getString11());
            webSessionState.setDetail(UserVipHelper.getString12());
            webSessionState.setSource(UserDataUtil.buildUserDataFromAccount().getImagePath());
            int isVip = UserVipHelper.isVipMember() ? 1 : 0;
            webSessionState.setRetryCount(isVip);
            webSessionState.setLevel(1);

            String productStr = CommonSettingPrefs.getInstance().getString("vip_info_json", "");
            // Backslashes are removed from the stored VIP JSON before it is parsed as "dataVip";
            // if it still does not parse, dataVip is left out and the rest is returned.
            productStr = productStr.replace("\\", "");
            webSessionState.setProductId(productStr);
        } else {
            webSessionState.setErrorCode(0);
            webSessionState.setTimestamp(0);
            webSessionState.setDesc("");
            webSessionState.setName("");
            webSessionState.setChannel("");
            webSessionState.setExtra("");
            webSessionState.setDetail("");
            webSessionState.setSource("");
            webSessionState.setRetryCount(0);
            webSessionState.setLevel(1);
            webSessionState.setProductId("");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", webSessionState.getErrorCode());
            jsonObject.put("kugouID", webSessionState.getTimestamp());
            jsonObject.put("nickName", webSessionState.getName());
            jsonObject.put("userName", webSessionState.getDesc());
            jsonObject.put("token", webSessionState.getChannel());
            jsonObject.put("photo", webSessionState.getSource());
            jsonObject.put("mail", webSessionState.getExtra());
            jsonObject.put("isVIP", webSessionState.getRetryCount());
            jsonObject.put("phone", webSessionState.getDetail());
            jsonObject.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            jsonObject.put("isHiFiClient", webSessionState.getLevel());
            try {
                JSONObject dataVip = new JSONObject(webSessionState.getProductId());
                jsonObject.put("dataVip", dataVip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 传入mv hash数组，播放同一个队列
     */
    public void showMvList(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                ArrayList<MV> mVs = new ArrayList<MV>(0);
                JSONObject jsonObject = new JSONObject(jsonString);
                // "info" must be a string containing a JSON array; each entry needs filename,
                // singername, hash and imgurl, or the whole call is dropped silently.
                JSONArray array = new JSONArray(jsonObject.getString("info"));
                int len = array.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        MV mv = new MV("/内嵌页/" + getDefaultValue());
                        mv.setFileName(obj.getString("filename"));
                        mv.setSingerName(obj.getString("singername"));
                        mv.setHash(obj.getString("hash"));
                        mv.setImgUrl(obj.getString("imgurl"));
                        mVs.add(mv);
                    }
                }
                if (mVs.size() > 0) {
                    MvPlaybackHelper helper = new MvPlaybackHelper(fragment);
                    String source = getDefaultValue();
                    if (!TextUtils.isEmpty(source) && source.equals("未知来源")) {
                        source = "";
                    }
                    // The queue starts at index 0 and is tagged with the in-page path plus the
                    // player's play source.
                    helper.playMvListWithQueue(mVs, "/内嵌页/" + getDefaultValue(), 0, source, -1);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * FM 电台
     */
    public void playFm(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            String path = "";
            if (fragment != null) {
                path = fragment.getSourcePath();
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Both fmID and fmType are required; a missing one is swallowed and nothing plays.
                int fmID = jsonObject.getInt("fmID");
                int fmType = jsonObject.getInt("fmType");
                path = MediaPathConstants.newPathBuilder().addSegment(path).addSegment("电台").toString();
                NetRequestor requestor = new NetRequestor(fragment, this, path);
                requestor.clickPlayRequest(null, fmID, fmType, 5);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 下载音乐
     */
    public void downloadMusic(String musicsJson) {
        if (TextUtils.isEmpty(musicsJson)) {
            return;
        }
        List<KGMusic> mMusicList = parseMusicList(musicsJson);
        //设置下 playfrom
        if (mMusicList != null) {
            for (KGMusic m : mMusicList) {
                // Every parsed song gets playFrom 2730 before the download selector opens with the
                // default folder.
                m.setPlayFrom(2730);
            }
        }
        String deafuleurl = SDcardManager.resolveFile("/viper/down_c/default/");

        if (mMusicList != null && mMusicList.size() > 0) {
            fragment.downloadMusicWithSelector(toMusicArray(mMusicList), deafuleurl);
        }
    }

    /**
     * 获取当前页面路径和sourcetype 组合来源路径
     */
    private String getPagePathWithIndex(int index) {
        String pathStr;
        if (fragment != null) {
            pathStr = fragment.getPagePath();
            // Example: page path "A" with index 5 gives "A,5"; a negative index keeps "A"; without
            // a fragment the path is "82".
            if (index >= 0) {//接受到index 进行拼接
                pathStr = pathStr + "," + index;
            }
        } else {
            pathStr = "82";
        }
        return pathStr;
    }

    /**
     * 播放单曲、播放列表
     */
    public void playMusic(String musicsJson) {
        if (TextUtils.isEmpty(musicsJson)) {
            return;
        }
        List<KGMusic> mMusicList = parseMusicList(musicsJson);

        //首曲为当前歌曲时切换播放状态
        if (mMusicList != null && mMusicList.size() > 0) {
            // When the first song is already current, playback toggles between pause and play;
            // otherwise the whole list replaces the queue, starting at index 0.
            if (PlaybackServiceUtil.isCurrentSong(mMusicList.get(0))) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                PlaybackServiceUtil.playAll(context, toMusicArray(mMusicList), 0,
                        -3, "82", fragment.getContext().getMusicFeesDelegate());
            }
        }
    }

    /**
     * 添加到播放队列
     */
    public void addToPlayList(String musicsJson) {
        if (TextUtils.isEmpty(musicsJson)) {
            return;
        }
        List<KGMusic> mMusicList = parseMusicList(musicsJson);
        if (mMusicList != null && mMusicList.size() > 0) {
            // Songs are appended to the queue without starting playback.
            PlaybackServiceUtil.addSongs(context, toMusicArray(mMusicList), false, "82",
                    fragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * 添加音乐到云空间
     */
    public void addMusicToCloud(String musicsJson) {
        if (TextUtils.isEmpty(musicsJson)) {
            return;
        }
        List<KGMusic> mMusicList = parseMusicList(musicsJson);
        if (mMusicList != null && mMusicList.size() > 0) {
            // Opens the add-to-playlist dialog with the parsed songs; nothing happens when parsing
            // gives no songs.
            CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(fragment.getContext(),
                    mMusicList,
                    -1,
                    null, "");
        }
    }

    /**
     * 解析页面传入的歌曲列表
     */
    private List<KGMusic> parseMusicList(String musicsJson) {
        if (TextUtils.isEmpty(musicsJson)) {
            return null;
        }
        String path = "";
        if (fragment != null) {
            path = fragment.getSourcePath();
        }
        try {
            JSONObject jsonObject = new JSONObject(musicsJson);
            // "info" is a JSON array held as a string. Required per-song fields (filename,
            // filesize, hash, bitrate, duration, mvhash, 320hash, 320filesize, sqhash) throw when
            // missing, and the whole call then returns null.
            JSONArray array = new JSONArray(jsonObject.getString("info"));
            List<KGMusic> musics = new ArrayList<KGMusic>();
            int len = array.length();
            String fromPageUrl = jsonObject.optString("isFromH5PageUrl");
            String sendKPISource = jsonObject.optString("sendKPISource");
            // This sets sourceType, which then decides listId and kpiSourceId for every song
            // below.
            setListTypeId(sendKPISource);

            String pagePath = "";
            if (!TextUtils.isEmpty(fromPageUrl)) {
                String[] typeSpit = fromPageUrl.split("/");
                if (typeSpit != null && typeSpit.length > 0) {
                    // Uses the last non-empty segment of the page URL. Example: ".../歌单详情/" gives
                    // "歌单详情", which contains "歌单" and becomes "歌单".
                    for (int i = typeSpit.length - 1; i >= 0; i--) {
                        if (!TextUtils.isEmpty(typeSpit[i])) {
                            pagePath = typeSpit[i];
                            break;
                        }
                    }
                }

                if (pagePath.contains("歌单")) {
                    pagePath = "歌单";
                } else if (pagePath.contains("专辑")) {
                    pagePath = "专辑";
                } else if (pagePath.contains("排行榜")) {
                    pagePath = "排行榜";
                }

                path = MediaPathConstants.newPathBuilder().addSegment(path).addSegment(pagePath).toString();
            }
            int specialId = jsonObject.optInt("specialId");
            String global_collection_id = jsonObject.optString("global_collection_id");
            // An empty array returns null, the same as a parse failure.
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    KGMusic music = new KGMusic();
                    music.setKpiSource(mapTypeToCode(sendKPISource));
                    SongNameInfo info = SongTitleParser.parseBracketTitle(StringUtils.normalizeFileName(obj.getString("filename")));
                    music.setSongName(info.getSongName());
                    music.setArtistName(info.getSingerName());
                    music.setFileSize(obj.getLong("filesize"));
                    music.setHash(obj.getString("hash"));
                    music.setSourceType(300);
                    music.setBitrate(obj.getInt("bitrate"));
                    // The page sends durations in seconds; they are stored in milliseconds.
                    music.setDuration(obj.getLong("duration") * 1000);
                    music.setMvHash(obj.getString("mvhash"));
                    music.setM4aFileSize(obj.optInt("m4afilesize"));
                    music.setHash320(obj.getString("320hash"));
                    music.setFileSize320((long) obj.getInt("320filesize"));
                    music.setHashSq(obj.getString("sqhash"));
                    music.setFileSizeSq(obj.optInt("sqfilesize"));
                    music.setFeeType(obj.optInt("feetype"));
                    music.setAlbumId(obj.optString("album_id"));
                    // listId is set only for album lists (sourceType 24).
                    if (sourceType == 24) {
                        music.setListId(jsonObject.optInt("listId"));
                    }
                    music.setMediaType(16);
                    music.setSourcePath(path);
                    music.setSpecialId(specialId);
                    music.setGlobalCollectionId(global_collection_id);
                    switch (sourceType) {
                        case 2:
                            music.kpiSourceId = 1013;
                            break;
                        case 23:
                            music.kpiSourceId = 1018;
                            break;
                        case 24:
                            music.kpiSourceId = 1017;
                            break;
                    }
                    // Without a KPI source, page type 1 still marks the songs with 1013.
                    if (TextUtils.isEmpty(sendKPISource) && 1 == jsonObject.optInt("type")) {
                        music.kpiSourceId = 1013;
                    }
                    MusicTransParamUtils.applyTransParam(obj, music);
                    musics.add(music);
                }
                return musics;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private MeetByAccidentLogic meetByAccidentLogic;

    /**
     * 转换列表类型
     */
    public String mapTypeToCode(String type) {
        // "single" gives "3", "album" "4", "special" "1", "rankList" "5"; empty or unknown types
        // also give "3".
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
        // Empty input and "single" set -1; any other unknown value leaves sourceType as it was.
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
        // Null or empty input returns the shared empty array, not a new one.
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
            // The keyword is URL-decoded before it is saved to search history and passed on, so a
            // percent-encoded keyword is searched as plain text.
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
        // The listener is created once; it reports "1" or "0" to the page when the share ends.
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
        ShareHelper.shareFromWebJson(fragment.getActivity(), webView, fragment.getContext(), null, json, fragment.getTitleDelegate().getTitleText(), eventPoster, fragment.findViewById(R.id.play_page_id), eventListener);
    }

    /**
     * 获取用户登录状态
     */
    public String getLoginStatus(int status) {
        LoginStatusModel loginStatus = new LoginStatusModel();

        // 0 gives "logout" and 1 "login"; any other value leaves the model's status unset.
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

    /**
     * Status values used by callers: "4" started, "1" progress, "5" done with the server URL, "0"
     * failed. The page's flag is always included.
     */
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
        // A full disk shows a toast; a device without a camera returns silently.
        if (DisplayUtils.isStorageFull()) {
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
                        // The photo always goes to the same file in the image cache, replacing the
                        // previous one; the result returns as request code 2.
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
            // "type" is read as a string and parsed, so "2" and 2 both open the gallery; any other
            // number opens the camera.
            int openType = Integer.parseInt(json.getString("type"));
            // The flag is kept for every later upload status until the next call replaces it.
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
                        // The picker's result returns with the given request code; denial does
                        // nothing and the page gets no status.
                        GalleryBuilder.with(fragment)
                                .singleSelect()
                                .startForResult(type);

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
        if (!NetworkUtils.isAvailable(context)) {
            ToastUtils.show(context, R.string.no_network);
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The page is told first that the upload started (status "4" with the local path); the
        // error status is built in advance for the checks below.
        final String uploadingJson = buildUploadJson("4", "1", String.valueOf(0), path, "", "");
        webView.loadUrl("javascript:KgWebMobileCall.uploadStatus(" + uploadingJson + ")");
        final String uploadErrorJson = buildUploadJson("0", "1", String.valueOf(0), "", "", "");
        // Only lowercase .jpg, .png, .bmp, .jpeg and .gif paths are accepted; anything else shows
        // a toast and reports failure.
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
        // The body size is stored before the upload so onProgress has its total.
        contentLength = entity.getContentLength();
        // The upload runs on the task executor; the result is reported as status "5" with the
        // server URL, or "0".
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

    /**
     * Builds {"status", "plat"} for the shareStatus call in onActivityResult.
     */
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
        // The "errorCode" key is what the page's payStatus call reads.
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
        // Only status and the current hash, the shape historyPlayStatus expects.
        JSONObject json = new JSONObject();
        String playbackStatus = "";
        try {
            json.put("status", status);
            json.put("hash", PlaybackServiceUtil.getCurrentHash());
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
            json.put("hash", PlaybackServiceUtil.getCurrentHash());
            json.put("mixsongId", PlaybackServiceUtil.getCurrentMixId());
            // albumId is filled from getFileSize() first and replaced by the wrapper's album id
            // whenever a current wrapper exists.
            json.put("albumId", PlaybackServiceUtil.getFileSize());
            // radioID is getQueueSize() while radio plays, otherwise 0.
            if (PlaybackServiceUtil.isRadioPlaying()) {
                json.put("radioID", PlaybackServiceUtil.getQueueSize());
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
        } else if (PlaybackServiceUtil.isRadioPlaying()) {
            playStatus = "";
        } else if (PlaybackServiceUtil.isExited()) {
            playStatus = "";
        } else if (!PlaybackServiceUtil.isPlayerReady()) {
            playStatus = "";
        }
        String getPlayStatusJson = "";
        JSONObject json = new JSONObject();
        try {
            json.put("status", playStatus);
            json.put("hash", PlaybackServiceUtil.getCurrentHash());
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
                // Type 1 turns shake-to-switch back on only if an earlier call recorded a positive
                // sensitivity; any other type reads the sensitivity into mode and turns the
                // feature off when it is positive.
                if (json.optInt("type") == 1) {
                    if (mode > 0) {
                        PlaybackServiceUtil.enableShakeToSwitch();
                    }
                } else {
                    mode = AudioSettingsPreferences.getInstance().getSwingAccuracy();
                    if (mode > 0) {
                        PlaybackServiceUtil.disableShakeToSwitch();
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
            // Without eqEnabled the EQ is zeroed and the Viper effect disabled; with it, loadState
            // picks the preset.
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
                // The default case reads the saved bands and bass values, disables Viper,
                // reapplies the bands and stores the three bass values.
                int[] currentEQValue = EqManager.getCurrentBands(context);
                int[] currentBVValue = EqManager.getCurrentBv(context);
                resetEq();
                PlaybackServiceUtil.removeByIndexes(currentEQValue);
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
        // Mode 0, preset 0 and level 50 are the neutral values, followed by the zero band values.
        saveEqBands(0, 0, 50);
        PlaybackServiceUtil.removeByIndexes(EqManager.ZERO_EQ_VALUES);
    }

    /**
     * 保存EQ值
     */
    private void saveEqBands(int a, int b, int c) {
        // Each value goes to the playback service and is also saved through EqManager, so the
        // setting survives a restart.
        PlaybackServiceUtil.setEffectMode(a);
        PlaybackServiceUtil.setEffectPreset(b);
        PlaybackServiceUtil.setEffectLevel(c);
        EqManager.setBandSettingA(context, a);
        EqManager.setBandSettingB(context, b);
        EqManager.setBandSettingC(context, c);
    }

    private void applyEqOff() {
        // Mode -2 is applied unless eqEnabled is true and pure vocal is already on.
        if (!eqEnabled
                || !PlaybackServiceUtil.isPureVocalEnabled()) {
            EqManager.applyViperMode(-2);
        }
    }

    private void applyEqLow() {
        // Mode -1 is applied unless eqEnabled is true and bass boost is already on.
        if (!eqEnabled
                || !PlaybackServiceUtil.isBassBoostEnabled()) {
            EqManager.applyViperMode(-1);
        }
    }

    private void applyEarplugEq() {
        EqManager.applyViperMode(0);
        if (DebugLog.DEBUG) {
            DebugLog.info("", "isEarplugMode():"
                    + isEarplugMode());
        }
        // With a headset connected, fade turns on unless the other effect is enabled; without one,
        // fade turns off.
        if (isEarplugMode()) {
            if (!AudioSettingsPreferences.getInstance().isWyfEffectEnable()) {
                PlaybackServiceUtil.setFade(true);
            }
        } else {
            PlaybackServiceUtil.setFade(false);
        }
    }

    //判断是否开启了耳机
    private boolean isEarplugMode() {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // A wired headset or Bluetooth A2DP output both count as headphones.
        return audioManager.isWiredHeadsetOn()
                || audioManager.isBluetoothA2dpOn();
    }

    /**
     * 获取识别的状态json
     */
    private String getIdentificationStatus(int status) {
        // Only the status goes into the JSON, and it is used for both face-check calls.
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
        // The lyric maker opens with entry mode 2, not from the player, with an empty page path
        // and a single-space path.
        Bundle data = new Bundle();
        data.putBoolean("is_from_player", false);
        data.putString("page_path", "");
        data.putString("path", " ");

        data.putInt("enter_lyric_make_page", 2);
        NavigationUtils.openLyricMaker(data);
    }

    /**
     * 显示支付错误信息
     */
    protected void showErrorDialog(String message) {
        // An empty message falls back to the standard pay-failure text, under the fixed dialog
        // title.
        DialogHelper.showAlertDialog(fragment.getActivity(), fragment.getString(R.string.dialog_save_title), TextUtils.isEmpty(message) ? fragment.getString(R.string.pay_fail) : message);
    }

    /**
     * 注册自定义广播接收器
     */
    public void registerReceivers() {
        // Every action handled by actionReceiver must be listed here. It is a local registration,
        // so each call must be matched by unregisterReceivers.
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
        // Called from onStop; registerReceivers runs again in onStart.
        BroadcastUtils.unregisterReceiver(actionReceiver);
    }

    @Override
    public void onProgress(double percentage) {
        // The value is treated as bytes written: clamped to 0..contentLength and then scaled to a
        // percentage. Example: 500 of 2000 gives (500 / 2000) * 100 = 25.
        if (percentage < 0) {
            percentage = 0;
        }
        if (percentage > contentLength) {
            percentage = contentLength;
        }
        int progress = (int) ((percentage / contentLength) * 100);

        // Progress statuses carry imagePath as the local URL.
        String json = buildUploadJson("1", "1", String.valueOf(progress), imagePath, "", "");
        Log.i("web", json);
        sendUploadStatus(json);

    }

    @Override
    public void onRadioSongsLoaded(KGSong[] songs, int categoryId, int typeId,
                                   Channel channel) {
        // A missing channel is built from the ids, and its name is taken from the first channel
        // that fetchChannels returns.
        if (channel == null) {
            channel = new Channel();
            channel.setChannelId(categoryId);
            channel.setFmType(typeId);

            ChannelListRequester requester = new ChannelListRequester(context);
            ChannelListRequester.ChannelListResponse response = requester.fetchChannels(categoryId, typeId);

            if (response != null && response.isSuccess() && response.channels.size() > 0) {
                channel.setName(response.channels.get(0).fmName);
            }
        }

        if (channel != null) {
            PlaybackServiceUtil.setChannel(channel);

            // The songs replace the queue from index 0, tagged with the page path plus ",5".
            PlaybackServiceUtil.openPlaylist(context, songs, 0, categoryId, -4L, getPagePathWithIndex(5),
                    fragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * 刷新用户身份信息
     */
    private void refreshUserAccount() {
        // The VIP refresh runs on the task executor, and only for a logged-in user.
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
        if (localMusicHelper == null) {
            return false;
        }
        // Only successful results for requests 11, 12, 13, 17 and 18 go to the helper; true means
        // the caller must stop.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 11
                || requestCode == 12
                || requestCode == 13
                || requestCode == 17 || requestCode == 18)) {
            localMusicHelper.handleActivityResult(requestCode, resultCode, data);
            return true;
        }
        return false;
    }
    public int requestState = -1;
    public boolean enabled = false;
    protected boolean released = false;
    protected int pageState = -3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri data;
        // A "pay_result" extra on request 10 maps success to status "1", fail to "0" and cancel to
        // "2" with code "100011".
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
        // Success branch: RESULT_OK, or request 17 returning 22. Results the helper takes end
        // here.
        if (resultCode == -1 || (requestCode == 17 && resultCode == 22)) {
            if (forwardActivityResult(requestCode, resultCode, intent)) {
                return;
            }

            if (requestCode == 3) {
                // Request 3 reports the share: a null intent becomes platform "06", and the flag
                // read is cleared after use.
                shareType = (intent == null) ? "06" : intent.getStringExtra("type");
                String str = buildStatusPlatJson(UserVipHelper.isFlag185() ? "1" : "0", shareType);
                UserVipHelper.setFlag185(false);
                webView.loadUrl("javascript:KgWebMobileCall.shareStatus(" + str + ")");
            } else if (requestCode == 1) {
                if (intent == null) {
                    return;
                }
                data = intent.getData();
                // Gallery picks are converted from a URI to a file path, which becomes imagePath
                // before the upload.
                this.imagePath = KugouWebUtils.getFilePathFromUri(this.context, data);
                uploadImage(this.imagePath);
            } else if (requestCode == 2) {
                if (this.imagePath == null) {
                    return;
                }
                uploadImage(this.imagePath);
            } else if (requestCode == 4) {
                // The clip's middle frame is saved as a 50-quality JPEG and sent to the page as a
                // base64 data URI; any failure reports status 0.
                if (intent.getData() == null) {
                    this.notifyRecordResult(0, "");
                    return;
                }
                // 保存图片
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    extractVideoFrame(intent).compress(Bitmap.CompressFormat.JPEG, 50, baos);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.notifyRecordResult(0, "");
                    return;
                }
                // 转base64
                String base64 = HexUtils.encode(baos.toByteArray());
                if (StringUtils.isEmpty(base64)) {
                    this.notifyRecordResult(0, "");
                    return;
                }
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
        // Every result also reaches the account presenter when one was created by loginByPartner.
        if (this.accountHelper != null) {
            this.accountHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Sends {"status", "url"} to kgREC, leaving url out when empty; a failure also deletes
     * temp.mp4 from the video cache directory.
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
        // Takes the frame at half the duration value; an unreadable duration becomes 0, which
        // takes the first frame. The retriever is always released.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(context, intent.getData());
            long videoLen = 0;
            try {
                videoLen = Long.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (NumberFormatException e) {
            }
            // Example: a duration of 5000 gives getFrameAtTime(2500).
            return media.getFrameAtTime(videoLen / 2);
        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registers the receivers, rebuilds the helper that onStop released, and makes this the
     * current web delegate.
     */
    @Override
    public void onStart() {
        registerReceivers();
        ensureLocalMusicHelper();
        WebDelegateHolder.setWebDelegate(this);
    }

    @Override
    public void onStop() {
        // Undoes onStart and every session state: receivers, shake setting, EQ, the web delegate,
        // the record and voice callbacks, the account presenter and the helper.
        unregisterReceivers();
        // A positive shake sensitivity turns shake-to-switch back on when the page stops.
        if (this.mode > 0) {
            PlaybackServiceUtil.enableShakeToSwitch();
        }
        if (this.hasLoaded) {
            refreshEqState();
        }
        WebDelegateHolder.clearWebDelegate();
        // Stored playback values are flushed and preloaded audio stopped before the callbacks are
        // removed.
        PlaybackServiceUtil.flushValues();
        if (this.playbackCallback != null) {
            this.playbackCallback = null;
            PlaybackServiceUtil.setPlayStatusCallback(null);
        }
        PlaybackServiceUtil.stopPreloaded();
        if (this.playerManager != null) {
            this.playerManager = null;
            PlaybackServiceUtil.setFxCallback(null);
        }
        if (this.accountHelper != null) {
            this.accountHelper.onDestroy();
        }
        if (localMusicHelper!=null){
            localMusicHelper.release();
            localMusicHelper=null;
        }
    }

    /**
     * Created on first use and never reset, so entries stay across pages until they are popped.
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
        // The page gets {"status", "errorCode"} through payStatus.
        String str = buildErrorJson(status, errCode);
        webView.loadUrl("javascript:KgWebMobileCall.payStatus(" + str + ")");
        if (DebugLog.DEBUG) {
            DebugLog.e("bchen_vip2", str);
        }
    }

    public void openWusingPage(String way) {
        // Opening the page is left to WusingPageHelper, with the fragment, context and the page's
        // "way" value.
        WusingPageHelper.openPage(fragment, context, way);
    }

    /**
     * Denial shows a dialog only while the activity is still alive, and reports status 0; a grant
     * reports 1.
     */
    private void requestCameraPermission() {
        KGPermission.with(context)
                .runtime()
                .permission("android.permission.CAMERA")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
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
        // The page gets the result through haveSysAccess.
        webView.loadUrl("javascript:KgWebMobileCall.haveSysAccess(" + data.toString() + ")");
    }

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
        LongSparseArray<Integer> array = new LongSparseArray<>();
        // Fetches the first page of the user's follow list synchronously; every id maps to 1.
        // loadFollowList calls it on the io scheduler.
        List<FollowUser> items = new UserListApi2().fetchList(0).getUsers();
        for (FollowUser item : items) {
            array.put(item.getUserId(), 1);
        }
        return array;
    }

    /**
     * 取消关注
     */
    private void cancelFollow(final long uid) {
        if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
            return;
        }
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
            return;
        }
        // doOnSubscribe comes before subscribeOn(mainThread), so the progress dialog shows on the
        // main thread, while map runs on the io scheduler, the one nearest the source.
        fragment.enableRxLifeDelegate();
        Observable.just(uid).subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                fragment.showProgressDialog();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<Long, FollowStatusData>() {
            @Override
            public FollowStatusData call(Long uid) {
                FriendAddProtocol protocol = new FriendAddProtocol();
                FollowResult2 result = protocol.addFriend(0, uid);
                LongSparseArray<Integer> array = new LongSparseArray<>();
                // Success maps the uid to 0 (no longer followed) with status 1; failure keeps it
                // at 1 with status 0.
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
        if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
            return false;
        }
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
            return false;
        }
        fragment.enableRxLifeDelegate();
        Observable.just(uid).subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                fragment.showProgressDialog();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<Long, FollowStatusData>() {
            @Override
            public FollowStatusData call(Long uid) {
                UserRelationApi userRelationApi = new UserRelationApi();
                // Success maps the uid to 1 with status 1; failure maps it to 0 with status 0.
                FollowResult2 result = userRelationApi.requestFollowState(0, uid);
                final LongSparseArray<Integer> mapArray = new LongSparseArray<>();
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
        // true means the request started; false means no network or not logged in, in which case
        // the login page opened.
        return true;
    }

    private void notifyFollowFailed() {
        // Failure is reported as status 0 with an empty data array.
        FollowStatusData map = new FollowStatusData(0, null);
        sendFollowStatus(map);
    }

    /**
     * 关注结果返回
     */
    private void sendFollowStatus(final FollowStatusData status) {
        // On success a FlowSpecialWebView also updates its counts, on the UI thread.
        if (status.getStatus() == 1 && (this.webView instanceof FlowSpecialWebView)) {
            final FlowSpecialWebView web = (FlowSpecialWebView) this.webView;
            fragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    web.updateFlowCounts(status.getData());
                }
            });
        }
        JSONObject data = new JSONObject();
        try {
            data.put("status", status.getStatus());
            JSONArray dataObj = new JSONArray();
            if (status.getData() != null) {
                int count = status.getData().size();
                for (int i = 0; i < count; i++) {
                    JSONObject object = new JSONObject();
                    // Each entry is a one-key object of strings. Example: uid 42 followed gives
                    // {"status":1,"data":[{"42":"1"}]}.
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
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            // "type" and "focusuid" are required; type 1 follows, 0 unfollows, and any other value
            // does nothing.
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
        // The page's JSON is only checked for validity; the query is always for the current user's
        // own follow list, and invalid JSON reports failure.
        try {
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
        // The list is fetched on the io scheduler and the result sent on the main thread; an error
        // reports failure.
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
            final int type2 = dataObj.optInt("type");
            // Only types 1 and 2 are applied, and only to a FlowSpecialWebView, on the UI thread.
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
        // Reports a follow change with status 1 and the uid mapped to 1 for added, 0 for removed.
        LongSparseArray<Integer> array = new LongSparseArray<>();
        if (isAddFollow) {
            array.put(uid, 1);
        } else {
            array.put(uid, 0);
        }
        FollowStatusData data = new FollowStatusData(1, array);
        sendFollowStatus(data);
    }
    private String getShoppingAppsInstalled() {
        JSONObject data = new JSONObject();
        try {
            // Checks four shopping-app packages and reports 1 or 0 for each.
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
        // Posts the page's raw JSON wrapped in WebUrlHolder.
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
     * The title-bar back handler. States: 0 pops the shared URL stack, 1 goes back in the web
     * view, 3 and 4 first ask for confirmation and then act as 0 and 1.
     */
    public static class BackClickHandler implements TitleBarDelegate.BackListener {

        private MessageDialog dialog;
        private String title = "";
        /**
         * Starts at 1, so back goes through the web view's history until handleTitleBar sets
         * another state.
         */
        private int backState = 1;

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public void onBackClick(View view) {
            // State 2 never stays stored, because setBackState turns it into 3 or 4; other values
            // do nothing here.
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
            // Types 0 and 1 are stored as they are. Type 2 turns 0 into 3 and anything else into
            // 4, keeping the back action but adding the dialog; values outside 0 to 2 change
            // nothing.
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
            // One dialog is reused, and its message is refreshed from the title each time.
            if (dialog == null) {
                dialog = new MessageDialog(fragment.getContext());
            }
            dialog.setMessage(this.title);
            dialog.setTitleVisible(false);
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // The confirmation acts on the state at the time of the click: 3 pops the
                    // stack and 4 goes back in the web view.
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
            // When the web view has no history left, the page closes.
            if (!webView.goBack()) {
                finishActivity();
            }
        }

        /**
         * 从栈中取网址
         */
        private void goBackInStack() {
            // Pops and loads the previous saved URL; with an empty stack the page closes.
            Stack<String> urlStack = FlexoWebLogic.getUrlStack();
            if (urlStack != null && urlStack.size() > 0) {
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
            // In MediaActivity only this fragment closes; otherwise the activity finishes.
            if (fragmentActivity instanceof MediaActivity) {
                fragment.finish();
            } else {
                fragmentActivity.finish();
            }
        }

    }

    /**
     * The play source a played MV list is tagged with: the player's source, whose fallback is the
     * unknown-source label that showMvList drops.
     */
    private String getDefaultValue() {
        return PlaybackServiceUtil.getPlaySource();
    }

    /** Command 229: the page asks for a picture to upload; it is picked from the gallery (request 1, then uploaded). */
    private void uploadPicture() {
        // Request code 1 is the gallery branch of onActivityResult, which uploads the chosen file.
        pickGalleryImage(1);
    }

    /** Command 740: the sound effect state: whether an effect is on, the normal and Viper effects' state and choice, and the EQ values. */
    private String getEQData() {
        AudioSettingsPreferences prefs = AudioSettingsPreferences.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("status", 1);
            // Each on/off value is sent as 1 or 0; the selections and EQ value are passed as
            // stored.
            json.put("isOpen", prefs.isAnyEqOpen() ? 1 : 0);
            json.put("normalOpen", prefs.isNormalEqOpen() ? 1 : 0);
            json.put("normalSelect", prefs.getNormalEqSelect());
            json.put("viperOpen", prefs.isViperEqOpen() ? 1 : 0);
            json.put("viperSelect", prefs.getViperEqSelect());
            json.put("eqValue", prefs.getEqValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Command 802: the battery's level in percent and whether it is charging, from the system's last battery broadcast. */
    private String getBatteryStatus() {
        JSONObject json = new JSONObject();
        try {
            // Registering with a null receiver returns the last sticky battery broadcast without
            // keeping a listener.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = -1;
            int charging = 0;
            if (battery != null) {
                int raw = battery.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
                if (raw >= 0 && scale > 0) {
                    // Example: level 3 on scale 5 gives 60; a missing level or scale leaves -1.
                    level = raw * 100 / scale;
                }
                int status = battery.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging as well.
                charging = (status == android.os.BatteryManager.BATTERY_STATUS_CHARGING
                        || status == android.os.BatteryManager.BATTERY_STATUS_FULL) ? 1 : 0;
            }
            json.put("status", battery != null ? 1 : 0);
            json.put("level", level);
            json.put("isCharging", charging);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Command 807: buildLoginStatusJson's new-user window state with whether a user is logged in and who. */
    private String buildLoginStatusJsonExt() {
        String result = "";
        try {
            JSONObject jobj = new JSONObject();
            // As in buildLoginStatusJson, status is a boolean, while isLogin is 1 or 0.
            jobj.put("status", isNewUserWindowOpen());
            jobj.put("isLogin", UserVipHelper.hasLoginUser() ? 1 : 0);
            jobj.put("userid", UserVipHelper.getLoginUserId());
            result = jobj.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Command 20006: whether a user is logged in and whether the account's real name is verified;
     * the client keeps no verification, so it answers not verified.
     */
    private String buildLoginRealNameStatusJson() {
        String result = "";
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("isLogin", UserVipHelper.hasLoginUser() ? 1 : 0);
            jobj.put("isRealName", 0);
            result = jobj.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /** 158 closes the page: with no data it closes the host activity (dispatchCommand); with data, by its type. */
    private void handleCmd158(String json) {
        // Empty or malformed JSON becomes type 0, which uses finishPage.
        handleCloseType(json);
    }

    // Commands below: no handler known; each answers as handleCommand's default branch does.

    private void handleCmd107(String json) {
        // no handler known for command 107
        WebActionRegistry.getInstance().dispatch(107, fragment, webCallback, json);
    }

    private void handleCmd111(String json) {
        // no handler known for command 111
        WebActionRegistry.getInstance().dispatch(111, fragment, webCallback, json);
    }

    private void handleCmd114(String json) {
        // no handler known for command 114
        WebActionRegistry.getInstance().dispatch(114, fragment, webCallback, json);
    }

    private void handleCmd116(String json) {
        // no handler known for command 116
        WebActionRegistry.getInstance().dispatch(116, fragment, webCallback, json);
    }

    private void handleCmd117(String json) {
        // no handler known for command 117
        WebActionRegistry.getInstance().dispatch(117, fragment, webCallback, json);
    }

    private void handleCmd119(String json) {
        // no handler known for command 119
        WebActionRegistry.getInstance().dispatch(119, fragment, webCallback, json);
    }

    private void handleCmd123(String json) {
        // no handler known for command 123
        WebActionRegistry.getInstance().dispatch(123, fragment, webCallback, json);
    }

    private void handleCmd127(String json) {
        // no handler known for command 127
        WebActionRegistry.getInstance().dispatch(127, fragment, webCallback, json);
    }

    private void handleCmd131(String json) {
        // no handler known for command 131
        WebActionRegistry.getInstance().dispatch(131, fragment, webCallback, json);
    }

    private void handleCmd133(String json) {
        // no handler known for command 133
        WebActionRegistry.getInstance().dispatch(133, fragment, webCallback, json);
    }

    private String handleCmd138(String json) {
        // no handler known for command 138
        WebActionRegistry.getInstance().dispatch(138, fragment, webCallback, json);
        // Stubs that return a value always answer "", whatever the registry does.
        return "";
    }

    private void handleCmd146(String json) {
        // no handler known for command 146
        WebActionRegistry.getInstance().dispatch(146, fragment, webCallback, json);
    }

    private void handleCmd147(String json) {
        // no handler known for command 147
        WebActionRegistry.getInstance().dispatch(147, fragment, webCallback, json);
    }

    private String handleCmd148(String json) {
        // no handler known for command 148
        WebActionRegistry.getInstance().dispatch(148, fragment, webCallback, json);
        return "";
    }

    private void handleCmd149(String json) {
        // no handler known for command 149
        WebActionRegistry.getInstance().dispatch(149, fragment, webCallback, json);
    }

    private String handleCmd150(String json) {
        // no handler known for command 150
        WebActionRegistry.getInstance().dispatch(150, fragment, webCallback, json);
        return "";
    }

    private String handleCmd152(String json) {
        // no handler known for command 152
        WebActionRegistry.getInstance().dispatch(152, fragment, webCallback, json);
        return "";
    }

    private void handleCmd166(String json) {
        // no handler known for command 166
        WebActionRegistry.getInstance().dispatch(166, fragment, webCallback, json);
    }

    private void handleCmd174(String json) {
        // no handler known for command 174
        WebActionRegistry.getInstance().dispatch(174, fragment, webCallback, json);
    }

    private void handleCmd177(String json) {
        // no handler known for command 177
        WebActionRegistry.getInstance().dispatch(177, fragment, webCallback, json);
    }

    private void handleCmd187(String json) {
        // no handler known for command 187
        WebActionRegistry.getInstance().dispatch(187, fragment, webCallback, json);
    }

    private void handleCmd188(String json) {
        // no handler known for command 188
        WebActionRegistry.getInstance().dispatch(188, fragment, webCallback, json);
    }

    private void handleCmd192(String json) {
        // no handler known for command 192
        WebActionRegistry.getInstance().dispatch(192, fragment, webCallback, json);
    }

    private void handleCmd193(String json) {
        // no handler known for command 193
        WebActionRegistry.getInstance().dispatch(193, fragment, webCallback, json);
    }

    private void handleCmd194(String json) {
        // no handler known for command 194
        WebActionRegistry.getInstance().dispatch(194, fragment, webCallback, json);
    }

    private void handleCmd195(String json) {
        // no handler known for command 195
        WebActionRegistry.getInstance().dispatch(195, fragment, webCallback, json);
    }

    private void handleCmd198() {
        // no handler known for command 198
        WebActionRegistry.getInstance().dispatch(198, fragment, webCallback, null);
    }

    private void handleCmd218(String json) {
        // no handler known for command 218
        WebActionRegistry.getInstance().dispatch(218, fragment, webCallback, json);
    }

    private void handleCmd219(String json) {
        // no handler known for command 219
        WebActionRegistry.getInstance().dispatch(219, fragment, webCallback, json);
    }

    private void handleCmd224(String json) {
        // no handler known for command 224
        WebActionRegistry.getInstance().dispatch(224, fragment, webCallback, json);
    }

    private void handleCmd227(String json) {
        // no handler known for command 227
        WebActionRegistry.getInstance().dispatch(227, fragment, webCallback, json);
    }

    private void handleCmd228(String json) {
        // no handler known for command 228
        WebActionRegistry.getInstance().dispatch(228, fragment, webCallback, json);
    }

    private String handleCmd232(String json) {
        // no handler known for command 232
        WebActionRegistry.getInstance().dispatch(232, fragment, webCallback, json);
        return "";
    }

    private void handleCmd234(String json) {
        // no handler known for command 234
        WebActionRegistry.getInstance().dispatch(234, fragment, webCallback, json);
    }

    private void handleCmd236(String json) {
        // no handler known for command 236
        WebActionRegistry.getInstance().dispatch(236, fragment, webCallback, json);
    }

    private void handleCmd237(String json) {
        // no handler known for command 237
        WebActionRegistry.getInstance().dispatch(237, fragment, webCallback, json);
    }

    private void handleCmd238(String json) {
        // no handler known for command 238
        WebActionRegistry.getInstance().dispatch(238, fragment, webCallback, json);
    }

    private String handleCmd245(String json) {
        // no handler known for command 245
        WebActionRegistry.getInstance().dispatch(245, fragment, webCallback, json);
        return "";
    }

    private String handleCmd247(String json) {
        // no handler known for command 247
        WebActionRegistry.getInstance().dispatch(247, fragment, webCallback, json);
        return "";
    }

    private String handleCmd248(String json) {
        // no handler known for command 248
        WebActionRegistry.getInstance().dispatch(248, fragment, webCallback, json);
        return "";
    }

    private void handleCmd254(int value) {
        // no handler known for command 254
        WebActionRegistry.getInstance().dispatch(254, fragment, webCallback, String.valueOf(value));
    }

    private void handleCmd278(String json) {
        // no handler known for command 278
        WebActionRegistry.getInstance().dispatch(278, fragment, webCallback, json);
    }

    private void handleCmd399(String json) {
        // no handler known for command 399
        WebActionRegistry.getInstance().dispatch(399, fragment, webCallback, json);
    }

    private void handleCmd704(String json) {
        // no handler known for command 704
        WebActionRegistry.getInstance().dispatch(704, fragment, webCallback, json);
    }

    private void handleCmd705(String json) {
        // no handler known for command 705
        WebActionRegistry.getInstance().dispatch(705, fragment, webCallback, json);
    }

    private void handleCmd706(String json) {
        // no handler known for command 706
        WebActionRegistry.getInstance().dispatch(706, fragment, webCallback, json);
    }

    private void handleCmd707(String json) {
        // no handler known for command 707
        WebActionRegistry.getInstance().dispatch(707, fragment, webCallback, json);
    }

    private void handleCmd708(String json) {
        // no handler known for command 708
        WebActionRegistry.getInstance().dispatch(708, fragment, webCallback, json);
    }

    private void handleCmd709(String json) {
        // no handler known for command 709
        WebActionRegistry.getInstance().dispatch(709, fragment, webCallback, json);
    }

    private void handleCmd710(String json) {
        // no handler known for command 710
        WebActionRegistry.getInstance().dispatch(710, fragment, webCallback, json);
    }

    private void handleCmd711(String json) {
        // no handler known for command 711
        WebActionRegistry.getInstance().dispatch(711, fragment, webCallback, json);
    }

    private void handleCmd733(String json) {
        // no handler known for command 733
        WebActionRegistry.getInstance().dispatch(733, fragment, webCallback, json);
    }

    private void handleCmd794(String json) {
        // no handler known for command 794
        WebActionRegistry.getInstance().dispatch(794, fragment, webCallback, json);
    }

    private void handleCmd795(String json) {
        // no handler known for command 795
        WebActionRegistry.getInstance().dispatch(795, fragment, webCallback, json);
    }

    private void handleCmd801(String json) {
        // no handler known for command 801
        WebActionRegistry.getInstance().dispatch(801, fragment, webCallback, json);
    }

    private void handleCmd803(String json) {
        // no handler known for command 803
        WebActionRegistry.getInstance().dispatch(803, fragment, webCallback, json);
    }

    private void handleCmd821() {
        // no handler known for command 821
        WebActionRegistry.getInstance().dispatch(821, fragment, webCallback, null);
    }

    private void handleCmd1024(String json) {
        // no handler known for command 1024
        WebActionRegistry.getInstance().dispatch(1024, fragment, webCallback, json);
    }

    private void handleCmd10001(String json) {
        // no handler known for command 10001
        WebActionRegistry.getInstance().dispatch(10001, fragment, webCallback, json);
    }

    private void handleCmd10007(String json) {
        // no handler known for command 10007
        WebActionRegistry.getInstance().dispatch(10007, fragment, webCallback, json);
    }

    private void handleCmd10008(String json) {
        // no handler known for command 10008
        WebActionRegistry.getInstance().dispatch(10008, fragment, webCallback, json);
    }

    private void handleCmd20005(String json) {
        // no handler known for command 20005
        WebActionRegistry.getInstance().dispatch(20005, fragment, webCallback, json);
    }

    private void handleCmd20007(String json) {
        // no handler known for command 20007
        WebActionRegistry.getInstance().dispatch(20007, fragment, webCallback, json);
    }

    private void handleCmd20008(String json) {
        // no handler known for command 20008
        WebActionRegistry.getInstance().dispatch(20008, fragment, webCallback, json);
    }

}

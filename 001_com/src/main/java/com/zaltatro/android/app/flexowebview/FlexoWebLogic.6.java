package com.zaltatro.android.app.flexowebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.flexowebview.model.ChinaNetProxyStatus;
import com.zaltatro.android.app.flexowebview.model.VipStatus;
import com.zaltatro.android.app.flexowebview.model.WebSessionState;
import com.zaltatro.android.app.flexowebview.request.ProgressMultipartEntity;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.ugc.wusing.WusingHelper;
import com.zaltatro.common.business.chinanet.entity.ChinaNetMonthlyResult;
import com.zaltatro.common.business.chinanet.prefs.ChinaNetProxyPreferences;
import com.zaltatro.common.business.chinanet.prefs.TrafficRecorder;
import com.zaltatro.common.business.kingcard.KingCardSettings;
import com.zaltatro.common.business.kingcard.KingCardTrafficHelper;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.business.unicom.UnicomTrafficStats;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.business.unicom.config.UnicomMonthlyHelper;
import com.zaltatro.common.business.unicom.entity.UnicomResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.pay.PayManager;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.app.CloudRegisterFragment;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.ApkInfoReader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.common.web.BaseWebFragment;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;
import com.zaltatro.viper.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexoWebLogic extends BaseWebFragment implements ProgressMultipartEntity.ProgressListener, NetRequestor.RequestCallback {
    private DelegateFragment fragment;
    private Context context;
    private TaskCallback eventPoster;
    public int sourceType = -1;
    private String cachedUrl = "";
    private EmptyPlayerCallback playerManager;
    private WusingHelper wusingHelper = new WusingHelper();

    /** Builds the China Unicom and king card status JSON for the page. */
    public String getUnicomInfoJson() {
        VipStatus vipStatus = new VipStatus();

        String actualPhoneNumber = UnicomSettings.getInstance().getUnicomPhone();
        if (!TextUtils.isEmpty(UnicomSettings.getInstance().getMoonNumber())
                && !actualPhoneNumber.equals(UnicomSettings.getInstance().getMoonNumber())) {
            UnicomSettings.getInstance().setMoonNumber("");
            UnicomSettings.getInstance().setPhoneNumber(actualPhoneNumber);
        }

        UnicomSettings settings = UnicomSettings.getInstance();
        UnicomTrafficStats trafficStats = UnicomTrafficStats.getInstance();
        long currentTime = trafficStats.getCurrentTime();
        int netWorkType = DisplayUtils.getNetworkType(context);
        if (netWorkType > 2) {
            if (UnicomProxyHelper.isUnicomProxyOn()) {
                trafficStats.syncTraffic(currentTime, settings);
            }
        } else {
            trafficStats.syncTraffic(settings);
        }

        settings.setCurrentTime(currentTime);
        long useDayTraffic = settings.getDayTraffic();
        long useMonthTraffic = settings.getMonthTraffic();

        vipStatus.phoneNum = UnicomSettings.getInstance().getPhoneNumber();
        vipStatus.simNo = actualPhoneNumber;
        vipStatus.token = UnicomSettings.getInstance().getToken();
        vipStatus.status = UnicomSettings.getInstance().getUnicomStatus();
        vipStatus.day = useDayTraffic;
        vipStatus.month = useMonthTraffic;
        vipStatus.unitTry3Days = ConfigManager2.getInstance().getConfigValue(AppConfigKeys.LISTEN_SWITCHPARAM_UNITRY3DAYS);
        vipStatus.oldUnitTry3Days = ConfigManager2.getInstance().getConfigValue(AppConfigKeys.LISTEN_SWITCHPARAM_UNITRY3DAYS_OLDUSER);
        if (UserVipHelper.isFlag91()) {
            KingCardSettings setting = KingCardSettings.getInstance();
            KingCardTrafficHelper helper = new KingCardTrafficHelper();
            if (DisplayUtils.getNetworkType(context) > 2) {
                helper.recordTraffic(currentTime, setting);
            } else {
                helper.resetPeriods(setting);
            }
            setting.setCurrentTime(currentTime);
            vipStatus.kingDay = setting.getKingDay();
            vipStatus.kingMonth = setting.getKingMonth();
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
        UnicomSettings.getInstance().setMoonNumber(result.token);
        UnicomResult unicomResult = new UnicomResult();
        unicomResult.setResultCode("000000");
        unicomResult.setStatus(result.status);
        unicomResult.setPhone(result.phoneNum);
        if (result.status == 8) {
            unicomResult.setProductId(result.productId);
            unicomResult.setStateTag(result.stateTag);
        }
        UnicomProxyHelper.resetUnicomProxyStatus(UnicomSettings.getInstance().getUnicomPhone(), unicomResult);

        if (!TextUtils.isEmpty(result.from) && "from_dialog".equals(result.from) && result.status == 1) { // China Unicom dialog tracking
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.UNICOM_DIALOG_TRACE));
        }

        return null;
    }

    /** Front end reports the China Telecom monthly subscription result to the app side. */
    public String reportPayStat(String jsonString) {
        ChinaNetProxyStatus result = ChinaNetProxyStatus.fromJson(jsonString);
        ChinaNetMonthlyResult monthlyResult = new ChinaNetMonthlyResult();
        monthlyResult.setResultType("1");
        monthlyResult.setSubStatus(result.subStatus);
        monthlyResult.setPhone(result.phoneNum);
        UnicomMonthlyHelper.saveMonthlyResult(result.simNum, monthlyResult, true);
        return null;
    }

    /** Builds the China Telecom proxy status and traffic JSON for the page. */
    public String getTrafficInfoJson() {
        ChinaNetProxyStatus chinaNetProxyStatus = new ChinaNetProxyStatus();
        ChinaNetProxyPreferences pre = ChinaNetProxyPreferences.getInstance();

        UnicomTrafficStats trafficStats = UnicomTrafficStats.getInstance();
        TrafficRecorder trafficRecorder = new TrafficRecorder();
        long curTime = trafficStats.getCurrentTime();
        long useDayTraffic = 0, useMonthTraffic = 0;

        int netWorkType = DisplayUtils.getNetworkType(context);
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

        boolean beforeDaySameDay = PeriodUtils.isSameDayPeriod(pre.getStartTime(), pre.getDiscardDay());
        useDayTraffic = beforeDaySameDay ? (allMonthTraffic - beforDayTraffic) : allMonthTraffic;
        boolean beforeMonthSameDay = PeriodUtils.isSameMonthPeriod(pre.getMonthTime(), pre.getDiscardMonth());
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
                                UPPayAssistEx.startPayByJAR(fragment.getActivity(), PayActivity.class, null, null, key, "00");
                                break;
                            case "3":
                                payWithWechat(key, isAutoPay);
                                break;
                        }
                    }
                } else if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(key)) {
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
                if (!TextUtils.isEmpty(url)) {
                    Uri alipayUrl = Uri.parse("alipays://platformapi/startapp?appId=" + appId + "&" + "url=" + UrlEncodeUtils.urlEncode(url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
                    fragment.getActivity().startActivity(intent);
                }
            } else {
                fragment.showToast(R.string.viper_install_alipay);
            }
        } else {
            PayManager payManager = new PayManager();
            payManager.pay(fragment.getActivity(), mHandler, 1, jsonString);
        }
    }

    private static class PayResultHandler extends Handler {
        private FlexoWebLogic mActivity;

        public PayResultHandler(FlexoWebLogic activity) {
            WeakReference<FlexoWebLogic> mWeakReference = new WeakReference<FlexoWebLogic>(activity);
            mActivity = mWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mActivity == null) return;

            if (msg.what == 1) {
                //返回的是支付宝
                String strRet = (String) msg.obj;
                Log.d("tomw", "strRet = " + strRet);
                int beginIndex = strRet.indexOf("resultStatus=") + 13;
                String code = strRet.substring(beginIndex + 1, strRet.indexOf("};memo="));
                if (code.equals("9000")) {
                    mActivity.notifyPayStatus("1", "0");
                } else {
                    int statusCode = Integer.parseInt(code);
                    if (statusCode == 6001) {
                        mActivity.notifyPayStatus("2", "100009");
                    } else {
                        mActivity.notifyPayStatus("0", "" + AccountErrorUtil.getErrorMessage(statusCode));
                    }
                }
            }
        }
    }

    // 微信支付，isAutoPay 时为自动续费
    public void payWithWechat(String jsonString, boolean isAutoPay) {
        if (isAutoPay) {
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
        if (!DisplayUtils.isNetworkConnected(context)) {
            fragment.showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.openLoginPage(context);
            return;
        }

        if (DebugLog.isDebug)
            DebugLog.debug("joek", "内嵌页点击注册");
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
        Intent intent = new Intent(fragment.getActivity(), KgUserFirstLoginActivity.class);
        fragment.startActivity(intent);
        return "";
    }

    /**
     * 获取用户信息
     */
    public String getUserInfoJson() {
        WebSessionState webSessionState = new WebSessionState();
        UserInfo userInfo = UserVipHelper.getLoginInfo();
        if (userInfo.userId != 0) {
            webSessionState.setErrorCode(1);
            webSessionState.setTimestamp(userInfo.userId);
            webSessionState.setDesc(UserVipHelper.getUserName());
            webSessionState.setName(UserVipHelper.getNickname());
            webSessionState.setChannel(userInfo.channel);
            webSessionState.setExtra(UserVipHelper.getString11());
            webSessionState.setDetail(UserVipHelper.getString12());
            webSessionState.setSource(UserDataUtil.buildUserDataFromAccount().getUserSource());
            int isVip = UserVipHelper.isVipMember() ? 1 : 0;
            webSessionState.setRetryCount(isVip);
            webSessionState.setLevel(1);

            String productStr = CommonSettingPrefs.getInstance().getString("vip_info_json", "");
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
            jsonObject.put("appid", ConfigManager2.getInstance().getConfigValue(ListenConfigKeys.listenUsersdkparamAppid));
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
                int fmID = jsonObject.getInt("fmID");
                int fmType = jsonObject.getInt("fmType");
                path = MediaPathConstants.newPathBuilder().append(path).append("电台").build();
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
                m.setPlayFrom(2730);
            }
        }
        String deafuleurl = SDcardManager.getFullName("/viper/down_c/default/");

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
            if (PlaybackServiceUtil.isCurrentMusic(mMusicList.get(0))) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.stopPlayback();
                }
            } else {
                PlaybackServiceUtil.playMusics(context, toMusicArray(mMusicList), 0,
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
            PlaybackServiceUtil.insertMusics(context, toMusicArray(mMusicList), false, "82",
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
            JSONArray array = new JSONArray(jsonObject.getString("info"));
            List<KGMusic> musics = new ArrayList<KGMusic>();
            int len = array.length();
            String fromPageUrl = jsonObject.optString("isFromH5PageUrl");
            String sendKPISource = jsonObject.optString("sendKPISource");
            setListTypeId(sendKPISource);

            String pagePath = "";
            if (!TextUtils.isEmpty(fromPageUrl)) {
                String[] typeSpit = fromPageUrl.split("/");
                if (typeSpit != null && typeSpit.length > 0) {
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

                path = MediaPathConstants.newPathBuilder().append(path).append(pagePath).build();
            }
            int specialId = jsonObject.optInt("specialId");
            String global_collection_id = jsonObject.optString("global_collection_id");
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    KGMusic music = new KGMusic();
                    music.setKpiSource(mapTypeToCode(sendKPISource));
                    SongNameInfo info = SongTitleParser.parseBracketTitle(StringUtils.normalizeFileName(obj.getString("filename")));
                    music.setSongName(info.getSongName());
                    music.setArtistName(info.getArtistName());
                    music.setFileSize(obj.getLong("filesize"));
                    music.setHash(obj.getString("hash"));
                    music.setSourceType(300);
                    music.setBitRate(obj.getInt("bitrate"));
                    music.setDuration(obj.getLong("duration") * 1000);
                    music.setMvHash(obj.getString("mvhash"));
                    music.setM4aFileSize(obj.optInt("m4afilesize"));
                    music.setHash320(obj.getString("320hash"));
                    music.setFileSize320((long) obj.getInt("320filesize"));
                    music.setHashSq(obj.getString("sqhash"));
                    music.setFileSizeSq(obj.optInt("sqfilesize"));
                    music.setFeeType(obj.optInt("feetype"));
                    music.setAlbumId(obj.optString("album_id"));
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

}

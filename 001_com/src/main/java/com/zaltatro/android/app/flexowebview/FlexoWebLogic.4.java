package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ads.feev4.fragment.FeeV4PlayVideoFragment;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.android.app.event.FavStatusEvent;
import com.zaltatro.android.app.flexowebview.request.ProgressMultipartEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.mv.MVDetailFragment;
import com.zaltatro.android.ugc.wusing.WusingHelper;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.CommonConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.WebPrefs;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.fragment.repo.playlist.ExclusiveListDetailFragment;
import com.zaltatro.hw.app.util.RecommPlayListCache;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlexoWebLogic extends BaseWebLogic
        implements ProgressMultipartEntity.ProgressListener, NetRequestor.RequestCallback {
    private EmptyPlayerCallback playerManager;
    private static final String TAG = "FlexoWebLogic";
    public int sourceType = -1;
    private BackClickHandler callback;
    public boolean closeOnBack = false;
    private boolean awaitingMetaChanged;
    protected boolean eqEnabled = false;
    protected int loadState = -3;
    private MeetByAccidentLogic localMusicHelper;
    private Context context;
    private String cachedUrl = "";
    private WusingHelper wusingHelper = new WusingHelper();
    private DelegateFragment fragment;

    private static class PayResultHandler extends Handler {
        private FlexoWebLogic flexoWebLogic;

        public PayResultHandler(FlexoWebLogic webLogic) {
            flexoWebLogic = new WeakReference<FlexoWebLogic>(webLogic).get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (flexoWebLogic == null)
                return;
            switch (msg.what) {
                case 1:
                    String strRet = (String) msg.obj;
                    Log.d("jordan", "strRet = " + strRet);
                    int index = strRet.indexOf("resultStatus=");
                    strRet = strRet.substring(index + 14, strRet.indexOf("};memo="));
                    String resultStatus = strRet;//支付宝交易状态码
                    String realCode;
                    //resultStatus 为“9000”则代表支付成功
                    if (resultStatus.equals("9000")) {
                        flexoWebLogic.notifyPayStatus("1","0");
                    } else {
                        //resultStatus转化为int类型
                        int statusCode= Integer.parseInt(resultStatus);
                        if (statusCode==6001) {//用户取消订单代码为6001
                            realCode = "100009";
                            flexoWebLogic.notifyPayStatus("2",realCode);
                        } else {
                            realCode="" + AccountErrorUtil.getErrorCode(statusCode);
                            flexoWebLogic.notifyPayStatus("0",realCode);
                        }
                    }

                    break;

            }
        }
    }


    public String buildSignedParams(String json) {
        if(DebugLog.enabled) {
            DebugLog.log("alex", json);
        }
        String resultStr = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.optInt("type");
            String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
            if (TextUtils.isEmpty(appid)) {
                appid = "YOUR_APP_ID";
            }
            String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            String clientver = String.valueOf(DisplayUtils.getClientVersion(context));
            String mid = DisplayUtils.getMid(context);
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
                for(Iterator it=jsonObject.keys();it.hasNext();){
                    String keys=(String)it.next();
                    if (!keys.equals("type")){
                        lst.add(keys);//添加除type以外的所有参数
                    }
                }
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
        if (fragment != null && (bundle = fragment.getArguments()) != null) {
            String webUrl = bundle.getString("web_url");
            return webUrl != null && webUrl.contains(ConfigManager2.getInstance().getString(CommonConfigKeys.listenHifiStaticVip));
        }
        return false;
    }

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
            EventBus.getDefault().postSticky(new CanSwipeEvent(hasTopSlider));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void postFavStatus(String json){
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject obj = new JSONObject(json);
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
        List<HiFiRepoRecommPlayList> recommPlayLists = RecommPlayListCache.loadRecommPlayLists();
        for (HiFiRepoRecommPlayList playlist: recommPlayLists) {
            int count = 0;
            if (playlist.count2 == 2) {
                count = KGPlayListDao.countPlaylistByName(playlist.title, 2);
            } else {
                count = KGPlayListDao.countPlaylistByName(playlist.extra2, 2);
            }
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
            int isFirst = WebPrefs.getFlag(context, originalUrl, 1);
            JSONObject resultJson = new JSONObject();
            resultJson.put("isFirst", isFirst);
            resultJson.put("statusBarHeight", DisplayUtils.getStatusBarHeight(context));
            resultJson.put("titleBarHeight",(int) context.getResources().getDimension(R.dimen.common_title_bar_height));
            WebPrefs.putValue(context, originalUrl, 0);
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

            if (isSave == 1 && !StringUtils.isBlank(linkUrl)) {
                getUrlStack().push(linkUrl);        //加入url堆栈
                if (DebugLog.enabled) {
                    DebugLog.logInfo("rmt log 分类加入网址：" + linkUrl);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                fragment.getTitleDelegate().setTitle(title);
            }
            if (type == 2) {
                String titleLeft = json.optString("msg");
                callback.setTitle(titleLeft);
            }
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
            JSONObject shareInfo = jsonObject.getJSONObject("shareInfo");
            String linkUrl = shareInfo.optString("linkUrl");
            String imageUrl = shareInfo.optString("picUrl");
            String info = shareInfo.optString("content");
            String txt = shareInfo.optString("title");
            if(isShow==1){
                String value = txt + "," + info + "," + imageUrl + "," + linkUrl;
                WebPrefs.putValue(fragment.getActivity(), "kg_felxo_web_fragment_show_hide_share", value);
            }else {
                WebPrefs.putValue(fragment.getActivity(), "kg_felxo_web_fragment_show_hide_share", "");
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
                String categoryByFmId = MediaPathConstants.newPathBuilder().setSource(sourcePath).setCategory("电台").build();
                if (!PlaybackServiceUtil.isTelecomPlaying()) {
                    new NetRequestor(fragment, this, categoryByFmId).clickPlayRequest(null, fmId, fmType, 5);
                } else if ((PlaybackServiceUtil.isPlaying()) && (PlaybackServiceUtil.getQueueCount() == fmId)) {
                    PlaybackServiceUtil.pause();
                } else if (PlaybackServiceUtil.isLocalRadio() && (PlaybackServiceUtil.getQueueCount() == fmId)) {
                    PlaybackServiceUtil.stopPlayback();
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
            String sMvPlaySource = MediaPathConstants.newPathBuilder().setSource(sourcePath).setCategory("MV").build();
            ArrayList<MV> mvList = new ArrayList<MV>();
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
            fragment.getArguments().putString("key_custom_identifier", "排行榜");
            fragment.startFragment(RankingSongListFragment.class, bundle);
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
}

/*
 * Runs the song share dialog. On creation it preloads the song's avatar image and, for non-VIP
 * users, fetches one share ad on an IO thread and attaches it on the main thread. Every channel
 * click first passes through onShareItemClick, which resets statistics and clears an empty or "0"
 * shareId. The chosen channel method then records a trace, refreshes comment text through
 * loadCommentInfo and hands shareData to the matching dispatcher. Several steps change shareData
 * in place (hash from the local id, matched song details, comment text, adId), so later steps and
 * dispatchers see those values. Ad clicks are routed by jumpType to a web page, an album page or a
 * ranking list.
 */
package com.zaltatro.framework.share.handler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.ads.AdManager;
import com.zaltatro.android.advertise.AdvertiseReporter;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.remote.ShareAdFetcher;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicMatcher;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSingleSongFragment;
import com.zaltatro.android.share.countersign.exception.CounterSignExceptions;
import com.zaltatro.android.share.countersign.entity.CountersignSong;
import com.zaltatro.android.userCenter.ShareFriendListFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.playlist.ShareAdEntity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.sharev2.dialog.AdShareDialog;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.fanxing.util.FxToast;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.utils.SongDatabaseUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareDispatcher;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.request.ShareUrlResolver;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.entity.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;
import com.zaltatro.framework.statistics.kpi.SingShareTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌曲分享的Delegate
 *
 * @param <T> 必须为ShareSong的子类
 */
public class SongShareDelegate<T extends ShareSong> extends BaseShareHandler<ShareSong> implements AdShareDialog.AdClickListener {

    /**
     * Holds the clicked item while the avatar is loading, so startThirdPartyApm can replay it
     * through shareItem; onShareItemClick clears it again after its wait.
     */
    private ShareItem pendingItem;
    /**
     * Created in getColorFilter from the constructor and bound to shareData; the channel methods
     * apply its per-channel statistics before sharing.
     */
    private ShareStatHelper controller;
    /**
     * Becomes true the first time the avatar file is found on disk; later load results are ignored
     * after that.
     */
    private boolean avatarReady = false;
    private boolean sharePending = false;
    /**
     * 头像是否正在加载
     */
    private boolean avatarLoading = false;
    private boolean enabled = true;
    /**
     * 是否展示全部分享方式，false时移除类型为6的分享项
     */
    private boolean showAllChannels = true;

    public SongShareDelegate(ShareSong shareEntity, HashMap<String, Object> payload) {
        // payload may be null when the single-argument constructor is used.
        super(shareEntity, payload);
        // Runs after super so that shareData is already set for the statistics helper.
        getColorFilter();
    }

    public SongShareDelegate(ShareSong shareEntity) {
        this(shareEntity, null);
    }

    private void getColorFilter() {
        // Binds the statistics helper to shareData and sets the shared audio preference's
        // song-or-list share flag to true.
        controller = new ShareStatHelper<>(shareData);
        AudioSettingsPreferences.getInstance().setShareSongOrList(true);
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);

        // The avatar request starts before the ad request, so a cached avatar is ready before any
        // channel is clicked.
        loadAvatar();// 预下载头像

        if (!UserVipHelper.isVipMember()) {
            // VIP members never get a share ad.
            loadAdvertisement();
        }
    }

    private void loadAvatar() {
        // Set before the request so that a click arriving during the load follows the pending path
        // in onShareItemClick.
        avatarLoading = true;
        // The loader returns a cached bitmap at once, or null and calls back later; both routes
        // resolve the same local path and go through startThirdPartyApm.
        Bitmap cachedAvatar = new AvatarImageLoader(activity).loadAvatarBitmapById(shareData.albumId, true, true, shareData.hash, shareData.displayName, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
                if (DebugLog.enabled) {
                    DebugLog.debug(logTag2, "get avatar url:" + imageUrl);
                }
                String path = AvatarImageLoader.getLocalAvatarPath(shareData.hash, shareData.displayName, shareData.albumId);
                startThirdPartyApm(path);
            }
        }, 0);
        if (cachedAvatar != null) {
            String path = AvatarImageLoader.getLocalAvatarPath(shareData.hash, shareData.displayName, shareData.albumId);
            startThirdPartyApm(path);
        }
    }

    /**
     * Clears avatarLoading whether or not a file was found, and marks the avatar ready only for a
     * non-empty path to an existing file on the first success.
     */
    private void startThirdPartyApm(String path) {
        avatarLoading = false;
        if (!TextUtils.isEmpty(path) && !avatarReady && FileUtils.isFileExist(path)) {

            avatarReady = true;
            // A share that was held while loading is replayed here with the stored item.
            if (sharePending) {
                shareItem(pendingItem);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 点击任一分享渠道时的统一处理
     */
    @Override
    public boolean onShareItemClick(ShareItem item) {
        // Statistics are reset on each click, before any channel-specific data is applied.
        controller.initStatEntity();
        // While the avatar loads, the item is held as pending for one second on the calling
        // thread, so a load that finishes in that time can replay it; after the wait the pending
        // state is cleared either way.
        if (avatarLoading) {
            sharePending = true;
            pendingItem = item;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            sharePending = false;
            pendingItem = null;
        }
        final AudioSettingsPreferences util = AudioSettingsPreferences.getInstance();

        // The channel-click trace is recorded only when at least one of the three enhanced audio
        // modes is on.
        if (util.isUhdEnabled() || util.isLuxuryEnabled() || util.isHiresEnabled()) {
            //分享-分享渠道：点击任一分享渠道
            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.SHARE_CHANNEL_CLICK).setSource("分享弹窗-点击任一分享渠道"));
        }

        // For example, a shareId of "0" becomes "", so the share links are built with an empty id.
        if (TextUtils.isEmpty(shareData.shareId) || "0".equals(shareData.shareId)) {
            // 清除无效的分享ID
            shareData.shareId = "";
        }
        // Returns false in every case; the channel itself is handled by the shareTo methods.
        return false;
    }

    @Override
    protected boolean handleShare(boolean isFriend) {
        // The channel label follows isFriend; moments is used when isFriend is false.
        TraceEvent traceEvent = new TraceEvent(
                ((shareData).sourceType),
                !isFriend ? "微信朋友圈" : "微信好友", 1, shareData.trackTitle);
        traceEvent.setPage((shareData).hash);
        traceEvent.setExtra((shareData).extra);
        traceEvent.setPosition((shareData).position);
        BackgroundServiceUtil.trackTask(
                new ShareTraceTask(activity, traceEvent));
        // Statistics are applied and comment info loaded before the WeChat share so that both
        // reach it.
        controller.applyWeixinStat(!isFriend, getWxApi());
        loadCommentInfo();
        getWxApi().shareSong(activity, !isFriend, shareData, null);
        return super.handleShare(isFriend);
    }

    @Override
    public boolean shareToCommunity(ShareItem item) {

        ShareSong songContent = shareData;
        StringBuilder builder = new StringBuilder();
        // The link is filled from a string resource with the escaped name, hash, album id, the
        // channel "wechat" and shareId, and query parameters are then appended.
        builder.append(getContext().getString(R.string.share_weixin_link, UrlEncodeUtils.escapeUnicode(songContent.displayName),
                songContent.hash, songContent.albumId, "wechat", songContent.shareId));
        if (DebugLog.enabled) {
            DebugLog.info("url : " + builder);
        }
        // The check is on fmType, but the value appended is fmTypeImage.
        if (!TextUtils.isEmpty(songContent.fmType)) {
            builder.append("&fmtypeimg=" + songContent.fmTypeImage);
        }
        builder.append(ShareHelper.buildSongShareContent(songContent, false).getExtra());

        if (songContent.fromComment) {// 从评论页分享的歌曲
            builder.append("&childrenid=" + songContent.childrenId);
            builder.append("&comment_id=" + songContent.commentId);
        }

        //增加热门评论信息
        if (!TextUtils.isEmpty(songContent.commentText) && songContent.commentCount >= 0) {
            builder.append("&mdli=" + songContent.commentCount);
        }

        // The built url is resolved only to decide whether the song may be shared; on success, url
        // is replaced by the community topic page and that page is opened instead.
        String url = EQSettingFragment.appendEqParams(builder.toString(), songContent.sourceType);

        ShareUrlResolver urlResolver = new ShareUrlResolver();
        ShareUrlResolver.ResolveResult result = urlResolver.resolve(url, songContent.hash);

        // Code 2 shows the cannot-share toast; otherwise young mode shows dialog type 2 and
        // returns false without calling super.
        if (result.code == 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getContext(), R.string.share_song_cannot_share);
                }
            });
        } else {
            if (YoungModeManager.isYoungModeActive()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YoungModeManager.showDialogOfType(getContext(), 2);
                    }
                });
                return false;
            }
            String title = "烧er社区";
            url =
                    "https://community.example/bbs/#/topic/create?from=AppShare";
            KugouWebUtils.openWebFragment(title, url);
        }

        return super.shareToCommunity(item);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        controller.applyWeiboStat();
        TraceEvent itraceEvent = new TraceEvent((shareData).sourceType,
                "新浪微博", 1, shareData.trackTitle);
        itraceEvent.setPage((shareData).hash);
        itraceEvent.setExtra((shareData).extra);
        itraceEvent.setPosition((shareData).position);
        BackgroundServiceUtil.trackTask(
                new ShareTraceTask(this.activity, itraceEvent));
        // A missing hash is looked up from the local database unless localId is -1.
        if (TextUtils.isEmpty(shareData.hash) && shareData.localId != -1) {
            shareData.hash = SongDatabaseUtils.getHashById(this.activity.getApplicationContext(), shareData.localId);
        }

        String pic;
        // pic stays null when the image file does not exist, so Weibo gets no local picture.
        if (FileUtils.isFileExist(shareData.imagePath)) {
            pic = shareData.imagePath;
        } else {
            pic = null;
        }
        loadCommentInfo();
        getWeiboShare().shareSong(activity, shareData, pic, controller.getStatEntity());
        return super.shareToWeibo(item);
    }

    @Override
    public boolean shareToQQ(ShareItem item) {
        // The statistics are applied to the same QQ dispatcher that then shares the song.
        controller.applyQqStat(getQqShare());
        loadCommentInfo();
        getQqShare().shareSong(shareData);
        return super.shareToQQ(item);
    }

    @Override
    public boolean shareToQZone(ShareItem item) {
        // The statistics are applied to the QZone dispatcher before comment info is loaded and the
        // song is sent.
        controller.applyQzoneStat(getQzoneShare());
        loadCommentInfo();
        getQzoneShare().dispatchSong(shareData);
        return super.shareToQZone(item);
    }

    @Override
    public boolean shareToOther(ShareItem item) {

        TraceEvent traceEvent = new TraceEvent((shareData).sourceType,
                "其他", 1, shareData.trackTitle);
        traceEvent.setPage((shareData).hash);
        traceEvent.setPosition((shareData).position);
        traceEvent.setExtra((shareData).extra);
        BackgroundServiceUtil.trackTask(
                new ShareTraceTask(activity, traceEvent));

        loadCommentInfo();
        // A NetworkException shows the network error toast and any other exception shows the
        // not-available toast, both on the UI thread; super runs in every case.
        try {
            ShareDispatcher.shareCountersign(
                    getContext(),
                    new CountersignSong(
                            shareData.hash,
                            shareData.displayName,
                            shareData));
        } catch (final Exception e1) {
            if (e1 instanceof CounterSignExceptions.NetworkException) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FxToast.showToast(getContext(), getContext().getString(R.string.network_error));
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FxToast.showToast(getContext(), getContext().getString(R.string.share_this_song_is_not_available_so_far));
                    }
                });
            }
        }
        return super.shareToOther(item);
    }

    @Override
    public boolean shareToFriendList(ShareItem item) {
        // The QQ link check and the possible friend-list launch run before comment info is
        // refreshed.
        shareToQq(item);
        loadCommentInfo();
        return super.shareToFriendList(item);
    }

    private void shareToFriends() {
        // Records a KPI with type 1 and channel 8, then opens the friend list with shareData as
        // the "song" argument and shareType 1, and closes the dialog.
        KpiEntity kpiEntity = new KpiEntity();
        kpiEntity.setHash(shareData.hash);
        kpiEntity.setType(1);
        kpiEntity.setChannel(8);
        kpiEntity.setName(shareData.displayName);
        StatisticsDispatcher.dispatch(new SingShareTask(activity, kpiEntity));
        Bundle bundle = new Bundle();
        // shareData must implement Parcelable; if it does not, the cast throws ClassCastException.
        bundle.putParcelable("song", (Parcelable) shareData);
        bundle.putInt("shareType", 1);
        FragmentLauncher.startFragment(ShareFriendListFragment.class, bundle);
        dismissDialog();
    }

    @Override
    protected List<ShareItem> createShareItems() {
        // With showAllChannels false, only the first item of type 6 is removed; the break stops
        // the loop right after that, so shifted indices never matter.
        List<ShareItem> shareItems = super.buildShareItems(true);
        if (!showAllChannels) {
            int count = shareItems.size();
            for (int i = 0; i < count; i++) {
                if (shareItems.get(i).getType() == 6) {
                    shareItems.remove(i);
                    break;
                }
            }
        }
        return shareItems;
    }

    private void shareToQq(ShareItem item) {
        // As in shareToWeibo, a missing hash is read from the local database unless localId is -1.
        if (TextUtils.isEmpty(shareData.hash) && shareData.localId != -1) {
            shareData.hash = SongDatabaseUtils.getHashById(this.activity.getApplicationContext(), shareData.localId);
        }
        String url = getContext().getString(R.string.share_weixin_link,
                UrlEncodeUtils.escapeUnicode(shareData.displayName), shareData.hash, shareData.albumId,
                "qq_client", shareData.shareId);
        ShareUrlResolver urlResolver = new ShareUrlResolver();
        ShareUrlResolver.ResolveResult result = urlResolver.resolve(url, shareData.hash);
        // On code 2 the song is matched against local music; a match with a non-empty hash
        // overwrites hash, singer and displayName in shareData, and the link is rebuilt and
        // resolved again.
        if (result.code == 2) {
            // 查找匹配的歌曲信息
            LocalMusic local = new LocalMusic();
            local.setDisplayName(shareData.displayName);
            local.setHash(shareData.hash);
            LocalMusicMatcher matchHelper = new LocalMusicMatcher();

            local = matchHelper.match(local);
            if (!TextUtils.isEmpty(local.getHash())) {
                shareData.hash = local.getHash();
                shareData.singer = local.getSinger();
                shareData.displayName = local.getDisplayName();
                // 使用匹配到的歌曲信息重新生成URL
                url = getContext().getString(
                        R.string.share_weixin_link,
                        UrlEncodeUtils.escapeUnicode(shareData.displayName), shareData.hash,
                        shareData.albumId, "qq_client", shareData.shareId);
                result = urlResolver.resolve(url, local.getHash());
            }
        }
        // Code 0 opens the friend list only for items of type 8, code 2 sends message 1 to the
        // base handler, and any other code shows a network toast.
        if (result.code == 0) {
            shareFriendIfType(item);
        } else if (result.code == 2) {
            getHandler().sendEmptyMessage(1);
        } else {
            activity.showToast("网络问题请稍后再试");
        }
    }

    private void shareFriendIfType(ShareItem item) {
        if (item.getType() == 8) {
            shareToFriends();
        }
    }

    @Override
    public void onAdClick(ShareAdEntity adInfo) {
        //有网络？
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), R.string.no_network);
            return;
        }

        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(getContext());
            return;
        }

        // Type 2 passes jumpValue as an album id; an empty value returns with the dialog still
        // open, and a non-numeric value makes Integer.parseInt throw. Any other jumpType closes
        // nothing and opens nothing.
        switch (adInfo.jumpType) {
            case 1:
                dialog.dismiss();
                openAdWebPage(adInfo);
                break;
            case 2:
                String albumId = adInfo.jumpValue;
                if (TextUtils.isEmpty(albumId)) {
                    return;
                }
                dialog.dismiss();
                Bundle albumArgs = new Bundle();
                albumArgs.putInt("albumid", Integer.parseInt(albumId));
                FragmentLauncher.startFragment(com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment.class, albumArgs);
                break;
            case 3:
                dialog.dismiss();
                openRankingList(adInfo);
                break;
        }

        if (DebugLog.enabled) {
            DebugLog.debug("dev_play", "activity name : " + getActivity().getClass().getName());
        }
    }

    private void openAdWebPage(ShareAdEntity adInfo) {
        KugouWebUtils.openWebFragment(adInfo.title, adInfo.jumpValue);
    }

    private void openRankingList(ShareAdEntity adInfo) {
        // Nothing opens when the ranking fragment is already the current fragment.
        if (FragmentLauncher.getCurrentFragment() instanceof RankingSingleSongFragment) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("rank_name", adInfo.rankName);
        bundle.putInt("rank_id", adInfo.rankId);
        bundle.putInt("rank_type", adInfo.rankType);
        bundle.putString("detail_image_url", adInfo.detailImageUrl);
        bundle.putString("rank_description_intro", adInfo.rankIntro);
        FragmentLauncher.startFragment(RankingSingleSongFragment.class, bundle);
    }

    private void loadAdvertisement() {
        // The value 0 is passed to fetchShareAds. The fetch runs on the IO scheduler and the
        // result is delivered on the main thread.
        Observable.just(0)
                .map(new Func1<Integer, ShareAdEntity>() {
                    @Override
                    public ShareAdEntity call(Integer integer) {
                        ShareAdFetcher.ShareAdResult result = new ShareAdFetcher().fetchShareAds(integer);
                        // Only the first ad is used, and only when the status is 1 and that entry
                        // is not null; otherwise null is emitted and the subscriber stops.
                        if (result.status == 1
                                && result.ads != null
                                && (result.ads.size() > 0)
                                && result.ads.get(0) != null) {
                            return result.ads.get(0);
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareAdEntity>() {
                    @Override
                    public void call(final ShareAdEntity entity) {
                        if (entity == null) {
                            return;
                        }
                        // 3D音效不显示广告标签
                        if (!TextUtils.isEmpty(shareData.source) && shareData.source.equals("3d")) {
                            entity.tag = null;
                        }
                        // After the ad is shown, its id is stored in shareData, it is reported
                        // with type 9, and this delegate is set as the ad click listener.
                        SongShareDelegate.this.loadAd(entity);
                        SongShareDelegate.this.shareData.adId = entity.id;
                        AdvertiseReporter.reportEntitiesWithType(AdManager.toAdvertiseEntity(entity), 9);
                        reattachActivity();
                    }
                });
    }

    private void reattachActivity() {
        setAdClickListener(this);
    }

    public void setActivity(Activity activity) {
        super.setActivity(activity);
    }

    /**
     * 加载评论信息
     */
    private void loadCommentInfo() {
        // Needs non-null shareData with a hash. The "3d" source gets fixed text and count -1,
        // which drops the comment-count parameter in shareToCommunity. Otherwise a random tip from
        // CommentHelper is used, and a null tip leaves the earlier values in place.
        if (shareData != null && !TextUtils.isEmpty(shareData.hash)) {
            // 3D音效使用固定文案
            if (!TextUtils.isEmpty(shareData.source) && shareData.source.equals("3d")) {
                shareData.commentText = "我在用3D旋转听歌";
                shareData.commentCount = -1;
                return;
            }
            CommentSummary info = CommentHelper.getRandomTip(shareData.hash);
            if (info != null) {
                shareData.commentText = info.text;
                shareData.commentCount = info.count;
            }
        }
    }

    /**
     * Holds one comment tip; loadCommentInfo copies only text and count into shareData and does
     * not read label.
     */
    public static class CommentSummary {
        public String text;
        public int count;
        public String label;

        public CommentSummary(String text, int count, String label) {
            this.text = text;
            this.count = count;
            this.label = label;
        }
    }
}

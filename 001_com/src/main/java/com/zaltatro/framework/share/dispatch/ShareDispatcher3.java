/*
 * Builds share links for songs, MVs, lists, ranks, PC lists, countersigned play queues and custom
 * content, then passes each one to a shared ShareExtraModel for sending. Each public entry stores
 * its item in a field and records a trace event. It then resolves or fetches a short link and
 * picks an image, using the configured default image when none is found. It reports APM statistics
 * and finally calls shareWithCallback or shareWithCallbackAndType. Those install callbacks that
 * post numbered messages to uiHandler on the main looper, which shows a toast, sets the activity
 * result and finishes the share activity. The sharing flag decides whether onActivityResult is
 * passed on to the extra model.
 */
package com.zaltatro.framework.share.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicMatcher;
import com.zaltatro.android.share.countersign.CounterSignManager;
import com.zaltatro.android.share.countersign.delegate.MusicQueeuShareList;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.entity.TaskInfo;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.share.model.ShareCancel;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.model.ShareError;
import com.zaltatro.common.share.model.ShareExtraModel;
import com.zaltatro.common.share.model.ShareSuccess;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ShareFromUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.viper.ViperPointShareManager;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.utils.LocalMusicHashUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.ShareSongInfo;
import com.zaltatro.framework.share.entity.WxShareEntity;
import com.zaltatro.framework.share.helper.ShareActivityHelper;
import com.zaltatro.framework.share.helper.ShareAvatarHelper;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.protocol.ShareRequest;
import com.zaltatro.framework.share.request.ShareUrlResolver;
import com.zaltatro.framework.statistics.apm.ShareApm;
import com.zaltatro.framework.statistics.easytrace.entity.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;
import com.zaltatro.framework.statistics.kpi.SingShareTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class ShareDispatcher3 {
   private Activity activity;
   private ShareSong song;
   private MV mv;
   private RankList rank;
   private ShareCustomContent customContent;
   private ShareList shareList;
   private ShareCallback callback;
   /**
    * Set to true when any share is handed to the extra model and never cleared in this class, so
    * once a share has started, later activity results keep being forwarded.
    */
   public boolean sharing = false;
   /**
    * Optional statistics sink; every use checks for null, so sharing works without one, but setApm
    * must run before a dispatch for that dispatch to be measured.
    */
   private ShareApm apm;
   /**
    * Created with the dispatcher and initialised in the constructor; every share path goes through
    * this single instance.
    */
   private ShareExtraModel extraModel=new ShareExtraModel();

    public ShareDispatcher3(Activity activity) {
        // init must run before any share call reaches extraModel, which is why it sits in the
        // constructor.
        this.activity = activity;
        extraModel.init();
    }

    public void dispatchSong(ShareSong song) {
        // The song is kept in a field because buildShareUrl and shareSongInternal read it from
        // there, not from parameters; a null song fails in shareSong.
        this.song = song;
        shareSong();
    }

    public void dispatchMv(MV mv) {
        this.mv = mv;
        shareMv();
    }

    public void dispatchList(ShareList shareList) {
        this.shareList = shareList;
        shareCurrentList();
    }

    /**
     * Unlike the other entries this stores nothing; an empty share URL only shows the cannot-share
     * toast and leaves the share activity open, because no handler message is sent.
     */
    public void dispatchWxEntity(WxShareEntity entity) {
        String shareUrl = entity.getShareUrl();
        if (!TextUtils.isEmpty(shareUrl)) {
            shareWithCallback(entity.title, entity.content, shareUrl, entity.imageUrl);
            // Passing false records that a real image was used; the statistic is sent right after
            // the share is handed off.
            endShareStat(false);
        } else {
            ToastUtils.showShort(KGCommonApplication.getContext(), R.string.share_pc_default_list_cannot_share);
        }
    }

    public void dispatchCustom(ShareCustomContent customContent) {
        this.customContent = customContent;
        shareCustom();
    }

    public void dispatchRank(RankList rank) {
        this.rank = rank;
        shareRank();
    }

    /**
     * Builds the long song link from the format resource and asks ShareUrlResolver for the final
     * URL. The code it returns is read as 0 for success, 1 or 3 for other failures and 2 for a
     * song that cannot be shared. The method reads this.song, so the field must be set first, and
     * on a successful retry it rewrites that song.
     */
    private ShareUrlResolver.ResolveResult buildShareUrl(String displayName, String spliteSinger, String songName, String hash, long fileSize, boolean hasAlbumId, long shareId, String sharesrc, String urlParams) {
        StringBuilder builder = new StringBuilder();
        builder.append(activity.getString(R.string.share_weixin_link, UrlEncodeUtils.escapeUnicode(displayName), hash, Long.valueOf(fileSize), "qzone", sharesrc));
        // The album id is appended only when the song has an album image URL, because callers
        // derive hasAlbumId from that field.
        if (hasAlbumId) {
            builder.append("" + shareId);
        }
        if (song.commentShare) {
            builder.append("&childrenid=" + song.childrenId);
            builder.append("&comment_id=" + song.commentId);
        }
        // The extra value is added only when an extra key exists and the value is zero or more; a
        // negative value with a key set adds nothing.
        if (!TextUtils.isEmpty(song.extraKey) && song.extraValue >= 0) {
            builder.append("" + song.extraValue);
        }
        builder.append(urlParams);
        ShareUrlResolver resolver = new ShareUrlResolver();
        // EQ parameters are added last, using the song's source path, so everything built above
        // goes into the string that is resolved.
        String shortResult = EQSettingFragment.appendEqParams(builder.toString(), song.sourcePath);
        ShareUrlResolver.ResolveResult resolveResult = resolver.resolve(shortResult, hash);
        if (resolveResult.code == 2) {
            // the hash is no longer valid online, try to match the local file again
            LocalMusic localMusic = new LocalMusic();
            localMusic.setDisplayName(displayName);
            localMusic.setHash(hash);
            LocalMusic matchedMusic = new LocalMusicMatcher().match(localMusic);
            // A matcher result with a hash triggers one retry, using a link rebuilt from the
            // template and the album id only.
            if (!TextUtils.isEmpty(matchedMusic.getHash())) {
                shortResult = activity.getString(R.string.share_weixin_link, UrlEncodeUtils.escapeUnicode(matchedMusic.getDisplayName()), matchedMusic.getHash(), Long.valueOf(matchedMusic.getFileSize()), "qzone", sharesrc);
                if (hasAlbumId) {
                    shortResult += "" + shareId;
                }
                resolveResult = resolver.resolve(shortResult, matchedMusic.getHash());
                // Only a successful retry copies the matched file's hash, name, local id and
                // display name into the song, so the title, statistics and KPI that follow
                // describe the matched file.
                if (resolveResult.code == 0) {
                    song.hash = matchedMusic.getHash();
                    song.songName = matchedMusic.getSongName();
                    song.localId = matchedMusic.getLocalId();
                    song.displayName = matchedMusic.getDisplayName();
                    String[] nameParts = BackgroundServiceUtil.getAllHosts(matchedMusic.getDisplayName());
                    song.trackTitle = nameParts[1];
                }
            }else {
                Intent intent=new Intent("com.zaltatro.viper.action.local_audio_change");
                intent.putExtra("fileid",song.fileId);
                intent.putExtra("hash",song.hash);
                BroadcastUtils.send(intent);
            }
        }
        return resolveResult;
    }

    public void shareSong() {
        // Trace type 1 marks a song share; the event is queued before the link is resolved, so it
        // is recorded even when sharing later fails.
        TraceEvent traceEvent = new TraceEvent(song.sourcePath,
                "", 1, song.trackTitle);
        traceEvent.setHash(song.hash);
        traceEvent.setExtra(song.traceExtra);
        traceEvent.setTraceId(song.traceId);
        BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, traceEvent));
        shareSongInternal();
    }

    /**
     * Shares the image at imagePath (the song's share image, which holds the link) with its link
     * url, titled as the song's share content; buildSongShareUrl has set the song.
     */
    public void shareSong(String url, String imagePath) {
        // The false flag matches the other buildSongShareContent calls, so the title and
        // description are the same ones the link share uses.
        ShareSongInfo shareInfo = ShareHelper.buildSongShareContent(song, false);
        shareWithCallback(shareInfo.getTitle(), shareInfo.getDesc(), url, imagePath);
    }

    /**
     * Resolves a link without sharing it. Code 0 returns the URL, any positive failure code
     * returns an empty string and a negative code returns null; for example, code 2 yields "". It
     * replaces this.song, so a later shareSong(url, imagePath) uses this song.
     */
    public String buildSongShareUrl(ShareSong song) {
        this.song = song;
        boolean hasAlbumId = !TextUtils.isEmpty(this.song.albumImageUrl);
        ShareSongInfo info = ShareHelper.buildSongShareContent(this.song, false);
        ShareUrlResolver.ResolveResult result = buildShareUrl(this.song.displayName, this.song.trackTitle, this.song.songName, this.song.hash, this.song.fileSize, hasAlbumId, this.song.albumId, this.song.picId, info.getExtra());
        return result.code == 0?result.url:(result.code > 0? "":null);
    }

    private void shareSongInternal() {
        final String displayText = song.displayName + "(点击这里播放)";
        // A file id of -1 means no local file, so the database lookup runs only when the hash is
        // missing and a file id exists.
        if(TextUtils.isEmpty(song.hash) &&  song.fileId != -1){//没获取到hash，就从数据库获取
            String hash = LocalMusicHashUtil.getHashByFileId(activity, song.fileId);
            song.hash = hash;
        }
        boolean hasAlbumId = !TextUtils.isEmpty(song.albumImageUrl);
        ShareSong shareSong = song;
        boolean imageType = false;
        final ShareSongInfo shareInfo = ShareHelper.buildSongShareContent(shareSong, false);
        ShareUrlResolver.ResolveResult result = buildShareUrl(song.displayName, song.trackTitle, song.songName, song.hash, song.fileSize, hasAlbumId, song.albumId, song.picId, shareInfo.getExtra());
        // Codes 1 and 3 stop the share before anything is sent; message 5 shows an empty toast and
        // then finishes the share activity.
        if (result.code == 1 || result.code == 3) {
            reportOther();
            Message message = new Message();
            message.what = 5;
            message.obj = "";
            uiHandler.sendMessage(message);
            return;
        } else if (result.code == 2) {
            reportSongCannotShare();
            Message message = new Message();
            message.what = 5;
            message.obj = "";
            uiHandler.sendMessage(message);
            return;
        } else {
            String url = result.url;
            // A non-empty picId must be numeric, or Integer.valueOf throws; an empty picId becomes
            // -1.
            int songpicId = TextUtils.isEmpty(song.picId) ? -1 : Integer.valueOf(song.picId);
            // The image is looked up in order: avatar helper, then AvatarImageLoader query by hash
            // and name, then the album image URL, then the configured default. imageType becomes
            // true only on the last step; for example, if all three lookups are empty, the default
            // is used and true is reported.
            String shareImgUrl = ShareAvatarHelper.getAvatarUrl(song.displayName, songpicId, ShareFromUtil.getShareFrom());
            if (TextUtils.isEmpty(shareImgUrl)) {
                AvatarImageLoader loader = new AvatarImageLoader(activity);
                shareImgUrl = loader.queryAvatarInfo(song.hash, song.displayName, 0).getUrl();
                if (DebugLog.isDebug) {
                    DebugLog.log("tag_album", String.format("share img url %s", shareImgUrl));
                }
                if (TextUtils.isEmpty(shareImgUrl)) {
                    shareImgUrl = song.albumImageUrl;
                }
            }
            String imgUrl = shareImgUrl;
            if (TextUtils.isEmpty(shareImgUrl)) {
                imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
                imageType = true;
            }
            // The statistics are closed before the share is handed off, so the result callbacks
            // report into an already ended timing.
            endShareStat(imageType);
            String shareTitle = shareInfo.getTitle();
            String shareContent = shareInfo.getDesc();
            if (TextUtils.isEmpty(shareContent) || "".equals(shareContent)) {
                shareContent = KGApplication.getContext().getString(R.string.viper_share_desc);
            }
            String sharemsg=shareContent;
            // A comment share needs both the flag and non-empty comment text; it uses a resource
            // string as title and the comment as content. Otherwise the song's title and
            // description are used.
            if (song.commentShare && !TextUtils.isEmpty(song.commentContent)) {
                sharemsg=KGApplication.getContext().getString(R.string.comment_share_text);//分享歌评播放链接
                shareWithCallback(sharemsg, song.commentContent, url, imgUrl);
            }else {
                shareWithCallback(shareTitle, shareContent, url, imgUrl);
            }
            // KPI type 1 with channel 5 is sent once the share has been handed to the extra model,
            // whether or not it later succeeds.
            final KpiEntity kpi = new KpiEntity();
            kpi.setHash(song.hash);
            kpi.setType(1);
            kpi.setChannel(5);
            kpi.setName(song.displayName);
            StatisticsDispatcher.dispatch(new SingShareTask(activity, kpi));
        }
    }

    private void reportSongCannotShare() {
        if (apm != null) {
            apm.reportShareFailure("songcan_not");
        }
    }

    private void reportOther() {
        if (apm != null) {
            apm.reportShareFailure("other");
        }
    }

    /**
     * Callers pass whether the configured default image had to be used; the end of the timing and
     * that flag are reported together.
     */
    private void endShareStat(boolean songcanNotShare) {
        if (apm != null) {
            apm.endShare();
            apm.reportShareFlag(songcanNotShare);
        }
    }

    public void shareMv() {
        TraceEvent traceEvent = new TraceEvent(mv.getSourcePath(),
                "", 3, mv.getMvName());
        // getTraceInfo() must be non-null here, since its id is read before the hash check.
        traceEvent.setTraceId(mv.getTraceInfo().getId());
        traceEvent.setHash(mv.getMvHash());
        String tag = mv.getMvType() == 1?"":"";
        traceEvent.setTag(tag);
        BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, traceEvent));
        // With no MV hash, a long toast runs on the UI thread and the failure is reported. No
        // handler message is sent, so the share activity is not finished on this path.
        if(TextUtils.isEmpty(mv.getMvHash())){
            if(DebugLog.isDebug){
                DebugLog.warn("sharing mv with null hash value");
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "无法获取MV播放地址" , Toast.LENGTH_LONG).show();
                }
            });
            reportSongCannotShare();
            return;
        }
        shareMvLink();
        // The click event is posted after the link share has been handed off, and only when a hash
        // exists.
        EventBus.getDefault().post("share_mv_click");
    }

    private void shareMvLink() {

        boolean imageType = true;
        // The title is singer, a hyphen, then the MV name.
        String songName = "" + mv.getSingerName() + "-" + mv.getMvName();
        String songUrl = "" + activity.getString(R.string.share_mv_link, mv.getMvHash());
        ShareFetcher fetcher = new ShareFetcher();
        // The fetched short URL replaces the long link unless the code is 1, 2 or 3; on those
        // codes the long resource link is shared.
        ShareFetcher.FetchResult result = fetcher.fetch(songUrl);
        if (result.code != 1 && result.code != 3 && result.code != 2) {
            songUrl = result.url;
        }
        // imageType starts true and becomes false only when a sized cover URL exists, so true
        // again means the default image.
        String shareImgUrl = DisplayUtils.getSizedImageUrl(activity, mv.getImagePath(), 1, false);
        String imgUrl = shareImgUrl;
        if (TextUtils.isEmpty(shareImgUrl)) {
            imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
        } else {
            imageType = false;
        }
        endShareStat(imageType);
        String shareContent = "";
        shareWithCallback(songName, shareContent, songUrl, imgUrl);
        final KpiEntity kpi = new KpiEntity();
        kpi.setHash(mv.getMvHash());
        kpi.setType(3);
        kpi.setChannel(5);
        kpi.setName(mv.getMvName());
        StatisticsDispatcher.dispatch(new SingShareTask(activity, kpi));
    }

    public void shareCurrentList() {
        // The trace type, 4 or 2, is chosen by the list's type string before the link is built.
        int type = "".equals(shareList.getType())?4:2;
        TraceEvent traceEvent = new TraceEvent(shareList.getSource(),
                "",
                type,
                shareList.getName());
        traceEvent.setExtra(shareList.getExtra());
        BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, traceEvent));
        shareListInfo();
    }

    /**
     * Chooses among four link builders by list type. Special lists use the list id. "myplaylist"
     * first checks the playlist, then uses the source type and the list short-URL fetch. Other
     * non-album types use the plain list URL, and everything else is built as an album. Each
     * branch appends the countersign before fetching.
     */
    private void shareListInfo() {
        shareList.getName();
        ShareFetcher fetcher = new ShareFetcher();
        int sharefrom=ShareFromUtil.getShareFrom();
        ShareFetcher.FetchResult result;
        if (ShareHelper.isSpecial(shareList.getType())) {
            String songUrl = ShareRequest.buildListUrl("qzone", shareList.getType(), shareList.getName(), shareList.getUserId(), shareList.getPlaylistId(), shareList.getListId());
            songUrl = CounterSignManager.appendCountersign(songUrl, shareList.getCountersign());
            result = fetcher.fetch(songUrl);
        } else if (ShareHelper.isNotAlbumOrSpecial(shareList.getType())) {
            if (shareList.getType().equals("myplaylist")) {
                int downResult = fetcher.checkPlaylist(shareList.getPlaylistId(), shareList.getUserId(), shareList.getSourceType());
                // Any check result other than 1 stops the share with a toast and an "other"
                // failure; no handler message is sent, so the activity stays open.
                if (downResult != 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
                        }
                    });
                    reportOther();
                   return;
                }
                String songUrl = ShareRequest.buildListUrl("qzone", shareList.getType(), shareList.getName(), shareList.getUserId(), shareList.getPlaylistId(), shareList.getSourceType());
                songUrl = CounterSignManager.appendCountersign(songUrl, shareList.getCountersign());
                result = fetcher.fetchListShortUrl(songUrl);
            } else {
                String songUrl = ShareRequest.buildListUrl("qzone", shareList.getType(), shareList.getName(), shareList.getUserId(), shareList.getPlaylistId());
                songUrl = CounterSignManager.appendCountersign(songUrl, shareList.getCountersign());
                result = fetcher.fetch(songUrl);
            }
        } else {
            String songUrl = ShareRequest.buildAlbumUrl("qzone", shareList.getListId(), shareList.getType(), shareList.getName(), shareList.getSourceType());
            songUrl = CounterSignManager.appendCountersign(songUrl, shareList.getCountersign());
            result = fetcher.fetch(songUrl);
        }
        String url = result.url;
        // A null URL becomes empty so the single emptiness check below handles both cases.
        if (url == null) {
            url = "";
        }
        boolean imgType = false;
        String imgUrl = shareList.getImageUrl();
        String shareContent = null;
        // The text depends on the list type and on whether a countersign exists. For "myplaylist"
        // without a countersign, the source type decides between the nickname-based texts and the
        // generic playlist text.
        if ("".equals(shareList.getType())) {
            if (TextUtils.isEmpty(shareList.getCountersign())) {
                shareContent = "发现一个很不错的专辑《" + shareList.getName() + "》，你也来听听吧！";
            } else {
                shareContent = shareList.getName() + "" + shareList.getCountersign() + "";
            }
        } else if (shareList.getType().equals("myplaylist")) {
            if (!TextUtils.isEmpty(shareList.getCountersign())) {
                shareContent = shareList.getName() + "" + shareList.getCountersign() + "";
            } else {
                if (shareList.getSourceType() == 0) {
                    if (shareList.getName().equals("")) {
                        shareContent = shareList.getNickname() + "喜欢的音乐\n分享" + shareList.getNickname() + "" + shareList.getName() + "》，你也来听听吧!";
                    } else if (shareList.getName().equals("")) {
                        shareContent = shareList.getNickname()  + "" + shareList.getName() + "" + shareList.getNickname() + "" + shareList.getName() + "》，你也来听听吧!";
                    } else {
                        shareContent = shareList.getName()  + "" + shareList.getNickname() + "" + shareList.getName() + "》，你也来听听吧!";
                    }
                } else {
                    shareContent = "分享一个不错的歌单《" + shareList.getName() + "》，你也来听听吧!";
                }
            }
        } else if (!TextUtils.isEmpty(shareList.getCountersign()) && (shareList.getType().equals("special") || shareList.getType().equals("playlist"))) {
            shareContent = shareList.getName() + "" + shareList.getCountersign() + "";
        } else {
            shareContent = shareList.getName() + "(点击这里播放)";
        }
        // An empty link ends the share with message 6; code 2 is reported as cannot-share and any
        // other code as "other".
        if (TextUtils.isEmpty(url)) {
            Message message = new Message();
            message.what = 6;
            if (result.code == 2) {
                message.obj = "";
                reportSongCannotShare();
            } else {
                message.obj = "";
                reportOther();
            }
            uiHandler.sendMessage(message);
            return;
        }
        // The composed text is sent as the title with empty content.
        String sharemsg="";
        if (TextUtils.isEmpty(imgUrl)) {
            imgType = true;
            imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
        }
        endShareStat(imgType);
        shareWithCallback(shareContent, sharemsg, url, imgUrl);
        final KpiEntity kpi = new KpiEntity();
        // Only the "album" type is counted as KPI type 4; all other lists count as 2, with the
        // list id sent as the song id.
        if ("album".equals(shareList.getType())) {
            kpi.setType(4);
        } else {
            kpi.setType(2);
        }
        kpi.setSongId(String.valueOf(shareList.getListId()));
        kpi.setChannel(5);
        kpi.setName(shareList.getName());
        StatisticsDispatcher.dispatch(new SingShareTask(activity, kpi));
    }

    /**
     * Bound to the main looper, so share callbacks and dispatch paths can post here and the toasts
     * and activity calls still run on the UI thread. Messages are ignored once the activity is
     * finishing. Any message that gets through, known code or not, ends by finishing the share
     * activity.
     */
    private Handler uiHandler = new Handler(KGApplication.getContext().getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (activity.isFinishing()) {
                return;
            }
            Intent i = new Intent();
            // Every result intent carries type "05", whatever the outcome.
            i.putExtra("type", "05");
            switch (msg.what) {
                // Code 1 is success: the registered callback is told, and the result is set to -1,
                // which is Activity.RESULT_OK.
                case 1:
                    if (callback != null) {
                        callback.onComplete();
                    }
                    activity.setResult(-1, i);
                    ViperPointShareManager shareManager = ViperPointShareManager.getInstance();
                    // The points toast and task 4 completion happen only when the
                    // share-song-or-list setting is on and tryAwardToday returns false; otherwise
                    // the plain success toast is shown.
                    if (AudioSettingsPreferences.getInstance().isShareSongOrList()
                            && !shareManager.tryAwardToday()) {
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.viper_point_add_by_share_success);
                        UserCenterManager.getInstance().completeTask(4);
                        break;
                    } else
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.share_success);
                    break;
                case 2:
                    // Code 2 sets result code 2 and shows the message from the share error.
                    activity.setResult(2, i);
                    String message = (String) msg.obj;
                    ToastUtils.show(KGCommonApplication.getContext(), message);
                    break;
                case 3:
                    // Code 3 is a cancel and sets result 0, which is Activity.RESULT_CANCELED.
                    activity.setResult(0, i);
                    String msg3 = (String) msg.obj;
                    ToastUtils.show(KGCommonApplication.getContext(), msg3);
                    break;
                // Codes 5 and 6 only show a toast and leave the result unchanged; code 6 skips a
                // null message.
                case 5:
                    String string = (String) msg.obj;
                    ToastUtils.show(KGCommonApplication.getContext(), string);
                    break;
                case 6:
                    String pcMsg = (String) msg.obj;
                    if (pcMsg != null) {
                        ToastUtils.show(KGCommonApplication.getContext(), pcMsg);
                    }
                    break;
            }

            ShareActivityHelper.finishShareActivity(activity);
        }

    };

    /** A PC list from Qzone: sharePcList with the list's id as its PC id. The cover is not used. */
    public void sharePcPlaylist(Activity activity, String listId, String listName, String creator, String coverUrl, String channel) {
        sharePcList(activity, ShareRequest.parseId(listId), listId, listName, creator, channel);
    }

    /**
     * The activity argument supplies the title and message strings, while the failure text comes
     * from the stored activity. The sharefrom argument, not the global share-from value, goes into
     * the PC list URL.
     */
    public void sharePcList(Activity activity, int pcid, String listId, String listName, String singer, String sharefrom) {
        String url = null;
        ShareFetcher fetcher = new ShareFetcher();
        int sharefrom2=ShareFromUtil.getShareFrom();
        String fetchUrl = ShareRequest.buildPcListUrl(pcid, sharefrom, listId);
        // The fetch runs only when a URL could be built; a null result or an empty short URL ends
        // with message 6 and the cannot-share text.
        if (!TextUtils.isEmpty(fetchUrl)) {
            ShareFetcher.FetchResult result = fetcher.fetchListShortUrl(fetchUrl);
            if (result != null) {
                url = result.url;
            }
        }
        if (TextUtils.isEmpty(url)) {
            android.os.Message msg = new android.os.Message();
            msg.what = 6;
            msg.obj = this.activity.getString(R.string.share_pc_default_list_cannot_share);
            uiHandler.sendMessage(msg);
        } else {
            String shareTitle = activity.getString(R.string.share_pc_default_title, listName);
            String shareMessage1 = activity.getString(R.string.share_pc_default_message1, listName, TextUtils.isEmpty(singer) ? "" : singer);
            String shareContent = shareMessage1 + url;

            // Title and message are joined by a newline and sent as the title, with empty content
            // and no image, so the link appears both in the text and as the URL.
            shareWithCallback(shareTitle + "\n" + shareContent, "", url, "");
        }
    }

    public void shareRank() {
        boolean imageType = false;
        // Built like the other links, then shortened by ShareFetcher; an empty short URL ends the
        // share.
        String songUrl = ShareRequest.buildRankUrl("rank", rank.getRankId(), rank.getRankType(), rank.getRankName(), "qzone");
        if (DebugLog.isDebug) {
            DebugLog.log("tag_share", "musicUrl url : " + songUrl);
        }
        ShareFetcher fetcher = new ShareFetcher();
        ShareFetcher.FetchResult result = fetcher.fetch(songUrl);
        String url = result.url;
        if (DebugLog.isDebug) {
            DebugLog.log("tag_share", "short url : " + url);
        }
        String imgUrl = rank.getCoverUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            imageType = true;
            imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("tag_share", "imageUrl url : " + imgUrl);
        }
        if (TextUtils.isEmpty(url)) {
            Message message = new Message();
            message.what = 6;
            // Code 2 is reported as cannot-share and other codes as "other"; both post message 6
            // with an empty text.
            if (result.code == 2) {
                message.obj = "";
                reportSongCannotShare();
            } else {
                message.obj = "";
                reportOther();
            }
            uiHandler.sendMessage(message);
        } else {
            String sharemsg;
            String content;
            // Rank types "1" and "2" use name and subtitle as title and the intro as content; any
            // other or empty type uses the name in both.
            if ((!TextUtils.isEmpty(rank.getRankType()) && (rank.getRankType().equals("2") || rank.getRankType().equals("1")))){
                sharemsg = rank.getRankName() + ""+rank.getSubtitle();
                content = rank.getIntro() + "";
            }else{
                sharemsg = rank.getRankName() ;
                content = "" +sharemsg + "";
            }
            // Statistics are closed only on the success path; unlike lists and songs, no KPI is
            // sent for ranks.
            endShareStat(imageType);
            shareWithCallback(sharemsg, content, url, imgUrl);
        }
    }

    public void shareCountersignList(final MusicQueeuShareList shareList) {
        // The queue list replaces the stored shareList, so a later dispatchList call is needed to
        // share a normal list again.
        this.shareList = shareList;
        this.shareList.getName();
        // A fresh id from TextHelper goes into each task, so every call makes a new countersign
        // request for the current queue.
        TaskInfo taskInfo = new TaskInfo(1, 5, shareList.getQueue(), TextHelper.nextId());
        taskInfo.setLabel(shareList.getName());
        CountersignResult result = CounterSignManager.getInstance().request(taskInfo);
        String shareMsg = result.getShareUrl();
        // The returned image URL, with its size tag removed, is stored on the list and then used
        // as the share image, with the configured default when it is empty.
        this.shareList.setImageUrl(TextHelper.stripSizeTag(result.getImageUrl()));
        if (shareMsg == null) {
            shareMsg = "";
        }
        String imgUrl = shareList.getImageUrl();
        // The title starts with the nickname only when a user is logged in; otherwise it starts
        // with the fixed suffix alone.
        String shareTitle = (UserVipHelper.hasLoginUser() ? UserVipHelper.getNickname() : "") + "的《播放队列》";
        // The countersign share URL is the only link; when it is null or empty, message 6 ends the
        // flow without calling the extra model.
        if (TextUtils.isEmpty(shareMsg)) {
            Message message = new Message();
            message.what = 6;
            message.obj = "";
            uiHandler.sendMessage(message);
        } else {
            shareWithCallback(shareTitle, "",shareMsg, TextUtils.isEmpty(imgUrl) ? ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg) : imgUrl);
        }
    }

    /**
     * The host activity has to forward its results here; they reach the extra model only after a
     * share has set sharing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(extraModel!=null &&sharing){
            extraModel.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void shareCustom() {
        shareCustomInternal();
    }

    private void shareCustomInternal() {
        // A null custom content does nothing: no share, no message and no finishing of the
        // activity.
        if (customContent != null) {
            String title = customContent.getTitle();
            // The content's URL is the link passed on; its content text becomes the description.
            String content = customContent.getUrl();
            String desc  = customContent.getContent();
            String imgUrl = customContent.getImageUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
            }
            // getShareType must not be null. "share_kuqun" goes through the typed share with type
            // 1 and the share type as the link argument; all other types use the plain share.
            if (customContent.getShareType().equals("share_kuqun")) {
                shareWithCallbackAndType(title, customContent.getShareType(),desc, content, imgUrl, 1);
            } else {
               shareWithCallback(title, desc, content, imgUrl);
            }
        }
    }

    /**
     * Marks a share as running and sends it through the extra model with a callback that turns
     * each outcome into a handler message plus APM and ShareApmReporter statistics.
     */
    private void shareWithCallback(String title, String content,String url, String imgUrl) {
        sharing = true;
        com.zaltatro.common.share.model.ShareCallback callback = new com.zaltatro.common.share.model.ShareCallback() {
            @Override
            public void onFailure(ShareSuccess shareSuccess) {
                android.os.Message msg = new android.os.Message();
                msg.what = 6;
                msg.obj = shareSuccess.getMessage();
                uiHandler.sendMessage(msg);
                reportOther();
                ShareApmReporter.failedToStat("", 8, ShareApmReporter.TYPE_SECONDARY);
            }

            @Override
            public void onResult(ShareError shareError) {
                // Only codes 1 and 2 post a message; any other code posts nothing, so the share
                // activity is not finished for it.
                switch (shareError.getCode()) {
                    case 1:
                        uiHandler.sendEmptyMessage(1);
                        break;

                    case 2: {
                        Message msgForChild = Message.obtain();
                        msgForChild.what = 2;
                        msgForChild.obj = shareError.getMessage();
                        uiHandler.sendMessage(msgForChild);
                        break;
                    }
                    default:
                        break;
                }
                // Success is reported to APM for every result code, including 2 and the codes that
                // post nothing.
                if (apm != null) {
                    apm.reportShareSuccess();
                }
                ShareApmReporter.successToGoOnTheWholeFlow();
            }

            @Override
            public void onCancel(ShareCancel shareCancel) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "";
                uiHandler.sendMessage(msg);
                if (apm != null) {
                    apm.reportShareFailure("userdrop");
                }
                ShareApmReporter.failedToStat("", 8, ShareApmReporter.TYPE_PRIMARY);
            }
        };
        extraModel.share(activity, callback, title, content, url, imgUrl);
    }

    public void shareLink(String link, String imgUrl) {
        // The link goes into the desc parameter and the image URL into the url parameter, with
        // type 3 and an empty title, link and content.
        shareWithCallbackAndType("", "", "", link, imgUrl, 3);
    }

    /**
     * Behaves like shareWithCallback but through shareWithType, with the extra type code, and
     * without any APM reports; only ShareApmReporter statistics are sent.
     */
    private void shareWithCallbackAndType(String title, String link, String content, String desc, String url,int type) {
        sharing = true;
        // The link argument is passed to shareWithType separately from the callback and the
        // remaining text fields.
        extraModel.shareWithType(activity, link, new com.zaltatro.common.share.model.ShareCallback() {

            @Override
            public void onFailure(ShareSuccess success) {
                android.os.Message msg = new android.os.Message();
                msg.what = 6;
                msg.obj = success.getMessage();
                uiHandler.sendMessage(msg);
                ShareApmReporter.failedToStat("", 8, ShareApmReporter.TYPE_SECONDARY);
            }
            @Override
            public void onResult(ShareError error) {
                switch (error.getCode()) {
                    case 1:
                        uiHandler.sendEmptyMessage(1);
                        break;

                    case 2: {
                        Message msgForChild = Message.obtain();
                        msgForChild.what = 2;
                        msgForChild.obj = error.getMessage();
                        uiHandler.sendMessage(msgForChild);
                        break;
                    }
                    default:
                        break;
                }
                ShareApmReporter.successToGoOnTheWholeFlow();
            }
            @Override
            public void onCancel(ShareCancel shareCancel) {
                if (DebugLog.isDebug) {
                    DebugLog.log("IRequestListener.onCancle:");
                }
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "";
                uiHandler.sendMessage(msg);
                ShareApmReporter.failedToStat("", 8, ShareApmReporter.TYPE_PRIMARY);
            }
        }, title, content, desc, url,type);
    }

    /**
     * Set this before dispatching; every report helper skips its work while the APM is null.
     */
    public void setApm(ShareApm apm) {
        this.apm = apm;
    }

    /**
     * Only a code 1 result reaches this callback, through onComplete; cancels and failures do not.
     */
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }
}

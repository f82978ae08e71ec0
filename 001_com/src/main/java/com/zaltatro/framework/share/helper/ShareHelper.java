/*
 * Builds share payloads for songs, lists, albums, playlists, singers, MVs, lyrics, rankings, red
 * packets and free-form web content, and hands each one to a share handler, a task, or the system
 * chooser. Most entry points first pass an IpCheckHelper gate, then fill an entity such as
 * ShareList, ShareSong, RankList or ShareCustomContent and call show or showForResult on the
 * matching handler. shareFromWebJson parses JSON from an embedded web page and routes each type
 * code to one of those entry points. The text-only paths get a share URL from ShareFetcher or
 * ShareUrlResolver, fill a config template, start the chooser through shareContentByIntent, and
 * then dispatch a KPI statistic. The static fields currentSong, currentList and shareType remember
 * the last song or list set through the setters, and shareType shows which of the two was set most
 * recently.
 */
package com.zaltatro.framework.share.helper;

import com.zaltatro.common.utils.DisplayUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketShareEntity;
import com.zaltatro.android.netmusic.album.hbshare.redpacket.RedPacketShareDialog;
import com.zaltatro.android.share.countersign.CounterSignManager;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.delegate.MusicQueeuShareList;
import com.zaltatro.android.share.countersign.entity.CountersignSong;
import com.zaltatro.android.share.countersign.entity.TaskInfo;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.android.web.json.JsonFieldUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.event.ToggleListener;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.database.MusicHunterDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.LyricShareInfo;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.entity.ShareCarEntity;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.SharePCDList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.ShareSongInfo;
import com.zaltatro.framework.share.entity.StepShareEntity;
import com.zaltatro.framework.share.entity.WxShareEntity;
import com.zaltatro.framework.share.handler.CarShareDelegate;
import com.zaltatro.framework.share.handler.CustomContentShareHandler;
import com.zaltatro.framework.share.handler.ExtendedSwitchableShareHandler;
import com.zaltatro.framework.share.handler.FileShareHandler;
import com.zaltatro.framework.share.handler.FileShareTask;
import com.zaltatro.framework.share.handler.LyricShareHandler;
import com.zaltatro.framework.share.handler.MvLandscapeShareHandler;
import com.zaltatro.framework.share.handler.MvShareHandler;
import com.zaltatro.framework.share.handler.PcdListShareTask;
import com.zaltatro.framework.share.handler.RankListShareTask;
import com.zaltatro.framework.share.handler.ShareEntityHandler;
import com.zaltatro.framework.share.handler.ShareListTask;
import com.zaltatro.framework.share.handler.SongShareDelegate;
import com.zaltatro.framework.share.handler.StepShareTask;
import com.zaltatro.framework.share.handler.SwitchableContentShareHandler;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.protocol.ShareRequest;
import com.zaltatro.framework.share.request.ShareUrlResolver;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.SingShareTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.framework.statistics.session.SessionTracker;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享工具帮助类集合
 */
public class ShareHelper {

    /**
     * Static state shared by every caller. Only setCurrentSong writes it, and in this class only
     * shareSongCounterSign calls that setter. Nothing here clears it, so it keeps the last song
     * until another song replaces it.
     */
    private static ShareSong currentSong;
    /**
     * Written through setCurrentList. buildAlbumShareList and buildSpecialShareList call that
     * setter, but buildMyPlaylistShareList and the share* methods do not. It is never cleared
     * here.
     */
    private static ShareList currentList;
    // 0 未设置，1 歌曲，2 列表
    private static int shareType;

    /**
     * Adds no members of its own. A concrete class with an empty body compiles only when every
     * ShareCallback method has a default body, so instances behave exactly as those defaults do.
     */
    public static final class DefaultShareCallback implements ShareCallback {
    }

    /**
     * 各种列表分享
     *
     * @param context     activity
     * @param shareList   需要分享的列表相关信息
     * @param requestCode 是否需要返回结果
     * @param title       title
     */
    public static void shareListWithTitle(Context context,
                                          ShareList shareList,
                                          int requestCode,
                                          String title) {

        // This gate opens most entry points in the class. When IpCheckHelper.isIpForbidden()
        // returns false, tip code 1006 is shown and the method returns without sharing anything.
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // The channel title must be set before showForResult so the panel can use it. The
        // requestCode goes to showForResult unchanged, and the web entry point always passes 3.
        ShareListTask shareListTask = new ShareListTask<>(shareList);
        shareListTask.setChannelTitle(title);
        shareListTask.showForResult(context, requestCode);
    }

    /**
     * 自定义分享，可带图片与复制内容
     *
     * @param context         activity
     * @param source          发起者
     * @param customShareList 自定义分享内容
     * @param needResult      为true时直接展示，否则按请求号展示
     * @param iShareCallback  页面内嵌分享结果回调
     * @param requestCode     act请求号
     * @param title           分享title
     */
    public static void shareCustomWithInitiator(final Context context,
                                                final Initiator source,
                                                final ShareCustomContent customShareList,
                                                boolean needResult,
                                                final WebUrlUtils iShareCallback,
                                                int requestCode,
                                                String title,
                                                final String picFilePath,
                                                final String copyContent) {
        // The handler receives the local picture path, the text to copy and the needResult flag,
        // so it can use them once a channel is picked. The source parameter is not passed on.
        FileShareHandler shareHandler = new FileShareHandler<>(customShareList, picFilePath, needResult, iShareCallback, copyContent);
        shareHandler.setChannelTitle(title);
        // needResult true calls show and ignores requestCode. false calls showForResult with the
        // requestCode. shareFromWebJson passes false, so web shares always take the showForResult
        // path with code 3.
        if (needResult) {
            shareHandler.show(context);
        } else {
            shareHandler.showForResult(context, requestCode);
        }
    }

    /**
     * 分享custom
     *
     * @param context     activity
     * @param content     需要分享的相关信息
     * @param requestCode 是否需要返回结果
     * @param title       title
     */
    public static void shareCustomWithTitle(Context context,
                                            ShareCustomContent content,
                                            int requestCode,
                                            String title) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // Content is shown unchanged, so any channelCode or typeCode the caller set on it (for
        // example "20"/"12" from the web path) is kept.
        CustomContentShareHandler shareHandler = new CustomContentShareHandler<>(content);
        shareHandler.setChannelTitle(title);
        shareHandler.showForResult(context, requestCode);
    }

    /**
     * 分享歌曲
     *
     * @param context     activity
     * @param shareSong   需要分享的歌曲相关信息
     * @param requestCode 是否需要返回结果
     * @param title       title
     */
    public static void shareSongWithTitle(Context context, ShareSong shareSong, int requestCode, String title) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // The delegate gets the ShareSong as the caller filled it. This method picks no image
        // path, so the caller must set imagePath first, as shareFromWebJson does.
        SongShareDelegate delegate = new SongShareDelegate<>(shareSong);
        delegate.setChannelTitle(title);
        delegate.showForResult(context, requestCode);
    }

    /**
     * h5内嵌页分享
     *
     * @param context        上下文
     * @param jsonStr        json拼装好的参数
     * @param pageSource     设置统计源
     * @param taskCallback   开始分享时回调
     * @param shareMenuBtn   本地歌曲截屏用的View
     * @param toggleListener 根据截图结果通知是否显示右上角按钮
     */
    public static void shareFromWebJson(
            Activity activity, WebUrlUtils iShareCallback, Context context, Initiator source, String jsonStr, final String pageSource,
            final TaskCallback taskCallback, final View shareMenuBtn,
            final ToggleListener toggleListener) {

        // Gated like the other entry points. The JSON is not parsed and taskCallback is not called
        // when the gate fails.
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // A null or empty JSON string returns silently, with no toast, no onStart callback and no
        // share event recorded.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            // Any parse failure inside this try stops the share: a missing or non-numeric
            // listID/suid/duration, unparsable shareData, or fewer than two parts from
            // getAllHosts. The catch shows a failure toast and returns before recordShareEvent.
            JSONObject params = new JSONObject(jsonStr);
            //分享的主标题
            String shareName = JsonFieldUtils.getString(params, "shareName");
            //歌曲hash值
            String hash = JsonFieldUtils.getString(params, "hash");
            //分享的id(歌单/专辑)
            String zlistid = JsonFieldUtils.getString(params, "listID");
            //分享类型：1是专辑，2是歌单，3是分享链接，4是带截屏的分享链接，5是红包，空为歌曲
            String shareType = JsonFieldUtils.getString(params, "type");
            //图片链接
            String imgUrl = JsonFieldUtils.getString(params, "imgUrl");
            // Percent-escapes in imgUrl are decoded as UTF-8. A malformed escape throws
            // IllegalArgumentException, which the catch below turns into the failure toast.
            imgUrl = URLDecoder.decode(imgUrl, Xml.Encoding.UTF_8.name());
            //歌单id
            String id = JsonFieldUtils.getString(params, "suid");
            //歌曲时长
            String duration = JsonFieldUtils.getString(params, "duration");
            String filenameString = JsonFieldUtils.getString(params, "filename");
            String shareData = JsonFieldUtils.getString(params, "shareData");
            //渠道 标题
            String shareTitle = JsonFieldUtils.getString(params, "shareTitle");
            if (DebugLog.enabled) {
                DebugLog.d("ShareWeb", "内嵌页分享");
            }
            // onStart is called before the type is checked, so it fires even when a later parse
            // fails or the type matches no branch. taskCallback must be non-null, because a
            // NullPointerException here is caught and ends in the failure toast.
            taskCallback.onStart(pageSource);
            // Type "1" (album): listID is parsed as the int list id, mode is 2, channelCode is
            // "20" and sourceCode is "3". For example, listID "1024" gives setListId(1024).
            if ("1".equals(shareType)) {
                ShareList shareList = new ShareList();
                shareList.setListId(Integer.parseInt(zlistid));
                shareList.setType("album");//设置列表类型;
                shareList.setName(shareName);//设置列表标题;
                shareList.setImageUrl(imgUrl);//设置列表封面路径;
                shareList.setSource("内嵌页");
                shareList.setSubtitle("");
                shareList.setMode(2);
                shareList.channelCode = "20";
                shareList.sourceCode = "3";
                // Request code 3 is passed to every list, custom and song share that starts from
                // this method.
                shareListWithTitle(context, shareList, 3, shareTitle);
            } else if ("2".equals(shareType)) {
                ShareList shareList = new ShareList();
                shareList.setType("playlist");//设置列表类型;
                shareList.setName(shareName);//设置列表标题;
                shareList.setImageUrl(imgUrl);//设置列表封面路径;
                shareList.setSource("内嵌页");
                shareList.setSubtitle("");
                // For playlists, listID is read as the track count, not an id. suid is parsed as
                // a long.
                shareList.setCount(Integer.parseInt(zlistid));
                shareList.setPlaylistId(Long.parseLong(id));
                shareList.channelCode = "20";
                shareList.sourceCode = "2";
                shareListWithTitle(context, shareList, 3, shareTitle);
            } else if ("3".equals(shareType)) {
                // Types 3, 4 and 5 read their fields from shareData, which is itself a JSON object
                // serialized into a string. It is parsed again here, and a non-JSON value throws
                // into the catch.
                JSONObject shareObj = new JSONObject(shareData);
                String linkUrl = JsonFieldUtils.getString(shareObj, "linkUrl");
                linkUrl = URLDecoder.decode(linkUrl, Xml.Encoding.UTF_8.name());
                String picUrl = JsonFieldUtils.getString(shareObj, "picUrl");
                picUrl = URLDecoder.decode(picUrl, Xml.Encoding.UTF_8.name());
                String content = JsonFieldUtils.getString(shareObj, "content");
                String title = JsonFieldUtils.getString(shareObj, "title");
                ShareCustomContent customContent = new ShareCustomContent();
                customContent.setTitle(title);
                customContent.setContent(content);
                customContent.setImageUrl(picUrl);
                customContent.setLinkUrl(linkUrl);
                customContent.setSource("内嵌页");
                //扩展
                customContent.channelCode = "20";
                customContent.typeCode = "12";
                //仅音乐杂志记录统计来源
                if ("音乐杂志".equals(pageSource)) {
                    DebugLog.d("test", "杂志分享===source:" + ViperUtils.getPageTag() + "/" + title);
                    CounterSignSharer.setStatSource(ViperUtils.getPageTag() + "/" + title);
                }
                shareCustomWithTitle(context, customContent, 3, shareTitle);
            } else if ("4".equals(shareType)) {
                // Type "4" reads the same four fields as type "3", plus copyContent, a screenshot
                // flag and imageData, which decide how a local image is produced.
                JSONObject shareObj = new JSONObject(shareData);
                String linkUrl = JsonFieldUtils.getString(shareObj, "linkUrl");
                linkUrl = URLDecoder.decode(linkUrl, Xml.Encoding.UTF_8.name());
                String picUrl = JsonFieldUtils.getString(shareObj, "picUrl");
                picUrl = URLDecoder.decode(picUrl, Xml.Encoding.UTF_8.name());
                String content = JsonFieldUtils.getString(shareObj, "content");
                String title = JsonFieldUtils.getString(shareObj, "title");
                String copyContent = JsonFieldUtils.getString(shareObj, "copyContent");
                boolean isScreenShot = false;
                // When the key is absent the flag stays false. When it is present, optBoolean
                // gives true only for a boolean true or the string "true".
                if (shareObj.has("screenshot")) {
                    isScreenShot = shareObj.optBoolean("screenshot");
                }
                String imageData = JsonFieldUtils.getString(shareObj, "imageData");
                ShareCustomContent customContent = new ShareCustomContent();
                customContent.setTitle(title);
                customContent.setContent(content);
                customContent.setImageUrl(picUrl);
                customContent.setLinkUrl(linkUrl);
                customContent.setSource("内嵌页");
                //扩展
                customContent.channelCode = "20";
                customContent.typeCode = "12";
                // The returned path is the local image used for the share. An empty result means
                // no image could be saved, and that result decides the toggle below.
                String shareImagePath = ShareImageHelper.saveShareImage(activity, customContent, imageData, isScreenShot);
                // The toggle is told only for screenshot shares: true when an image path came
                // back, false when it is empty. Non-screenshot shares never call it.
                if (isScreenShot && toggleListener != null) {
                    if (TextUtils.isEmpty(shareImagePath)) {
                        toggleListener.onToggled(false);
                    } else {
                        toggleListener.onToggled(true);
                    }
                }
                // platform_type is read from the top-level params, not from shareData. A positive
                // value opens FileShareTask straight on that platform with needResult false, which
                // skips the channel title and copyContent. 0 or an absent key goes through
                // shareCustomWithInitiator.
                int platformType = params.optInt("platform_type", 0);
                if (platformType > 0) {//直接分享到指定平台
                    new FileShareTask(platformType, customContent, shareImagePath, false, iShareCallback).showForResult(context, 3);
                } else {
                    shareCustomWithInitiator(context, source, customContent, false, iShareCallback, 3, shareTitle, shareImagePath, copyContent);
                }
            } else if ("5".equals(shareType)) {//红包的分享
                // Type "5" (red packet): the link and picture are URL-decoded like types 3 and 4,
                // the singer and media fields are copied as they are, and grant_num and topic_id
                // default to 0 when missing.
                JSONObject shareObj = new JSONObject(shareData);
                RedPacketShareEntity entity = new RedPacketShareEntity();
                String linkUrl = JsonFieldUtils.getString(shareObj, "linkUrl");
                linkUrl = URLDecoder.decode(linkUrl, Xml.Encoding.UTF_8.name());
                String picUrl = JsonFieldUtils.getString(shareObj, "picUrl");
                picUrl = URLDecoder.decode(picUrl, Xml.Encoding.UTF_8.name());
                String content = JsonFieldUtils.getString(shareObj, "content");
                String title = JsonFieldUtils.getString(shareObj, "title");
                entity.linkUrl = linkUrl;
                entity.picUrl = picUrl;
                entity.content = content;
                entity.title = title;
                entity.singerName = JsonFieldUtils.getString(shareObj, "singer_name");
                entity.mediaName = JsonFieldUtils.getString(shareObj, "media_name");
                entity.singerPic = JsonFieldUtils.getString(shareObj, "singer_pic");
                entity.redPacketId = JsonFieldUtils.getString(shareObj, "red_packets_id");
                entity.grantNum = shareObj.optInt("grant_num", 0);
                entity.shareName = JsonFieldUtils.getString(shareObj, "share_name");
                entity.topicId = shareObj.optInt("topic_id", 0);
                // shareHongbao applies the IP gate again before it opens the red packet dialog.
                shareHongbao(context, entity);
            } else if (TextUtils.isEmpty(shareType)) {
                // Element 0 of the split filename becomes the singer and element 1 becomes the
                // song title.
                String[] fileNames = BackgroundServiceUtil.getAllHosts(filenameString);
                ShareSong shareSong = new ShareSong();
                shareSong.shareName = shareName;
                shareSong.singerName = fileNames[0];
                shareSong.songTitle = fileNames[1];
                shareSong.hash = hash;
                // duration must be a decimal long, for example "215000". A blank or non-numeric
                // value throws NumberFormatException into the catch.
                shareSong.duration = Long.parseLong(duration);
                shareSong.source = "内嵌页";

                // A local song takes its image from a JPEG capture of shareMenuBtn. A null button
                // makes that capture fail inside shareViewImage, and the share continues with a
                // path that may point to no file.
                if (shareSong.isLocal) {
                    ShareHelper.shareViewImage(context, shareMenuBtn, CommonConstants.LOCAL_SONG_IMAGE);//截屏保存
                    shareSong.imagePath = CommonConstants.LOCAL_SONG_IMAGE;
                } else {
                    // A positive singer id selects the author avatar path. Otherwise the avatar
                    // path is built from the singer name. Only this remote branch queues the
                    // EasyTraceTask.
                    int avatarResId = AvatarUtils.findSingerId(shareSong.hash,
                            shareSong.userId, shareSong.shareName);
                    if (avatarResId > 0) {
                        shareSong.imagePath = AvatarPathUtils.getAuthorAvatarPath(avatarResId);
                    } else {
                        shareSong.imagePath = AvatarPathUtils.getSingerAvatarPath(shareSong.singerName);
                    }
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(context, EasyTraceIds.SHARE_TRACE_ID));
                }
                // These stat codes mark the song share as coming from the embedded page.
                shareSong.statSource = "20";
                shareSong.statExtra = "1";
                shareSongWithTitle(context, shareSong, 3, shareTitle);
            }
        } catch (Exception e) {
            // Any Exception in the block is logged only when DebugLog is enabled. The user always
            // sees the failure toast, and the method returns before the share event is recorded.
            if (DebugLog.enabled) {
                DebugLog.e("ShareWeb", "shareFromWebJson failed: " + e);
            }
            ToastUtils.showError(context, R.string.share_failure);
            return;
        }

        // Recorded after the try, so it also counts shares that matched no type.
        SessionTracker.recordShareEvent();
    }

    /**
     * 分享本地图片
     *
     * @param context
     * @param channel
     * @param nameString  分享的文本前半部分
     * @param titleString 图片路径
     * @param descString  分享的文本后半部分
     */
    public static void shareImageLocal(Context context,
                                       String channel,
                                       String nameString,
                                       String titleString,
                                       String descString,
                                       boolean isLocalSharePath) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // The file at titleString is decoded and written again as a JPEG at a new temp path. The
        // channel and isLocalSharePath parameters do not change this path.
        Bitmap photo = BitmapUtils2.decodeFile(titleString);
        String tempPath = StringUtils.createTempFilePath();
        boolean result = ImageUtil.saveBitmap(photo, tempPath,
                Bitmap.CompressFormat.JPEG);
        FileHelper2 file = new FileHelper2(tempPath);
        // The text is nameString + descString. When saving failed, null is passed as the file, so
        // shareContentByIntent sends text/plain only.
        shareTextFile(context, nameString + descString, result ? file : null);
    }

    /**
     * 分享图片到包名或类名包含channel的应用
     *
     * @param context
     * @param channel     应用匹配关键字
     * @param titleString 分享的文本内容
     * @param descString  图片路径
     * @param source      文本后缀
     * @return 是否找到匹配的应用
     */
    public static boolean shareImageToApp(Context context, String channel,
                                          String nameString, String titleString, String descString,
                                          String source, boolean isLocalSharePath) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return false;
        }

        // Unless isLocalSharePath is true, descString is replaced by a new temp path holding a
        // JPEG of the original image. The save result is not checked, so the attached file may not
        // exist.
        FileHelper2 file;
        if (!isLocalSharePath) {
            Bitmap photo = BitmapUtils2.decodeFile(descString);
            descString = StringUtils.createTempFilePath();
            ImageUtil.saveBitmap(photo, descString, Bitmap.CompressFormat.JPEG);
            file = new FileHelper2(descString);
        } else {
            file = new FileHelper2(descString);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> resInfo = InstalledAppListMonitor.queryIntentActivities(context.getPackageManager(), intent, 0);
        if (!resInfo.isEmpty()) {
            boolean hasfound = false;
            for (ResolveInfo info : resInfo) {
                // Package and activity names are lowercased before the check, so channel must be
                // lowercase to match. The first activity whose package or class name contains it
                // wins, and the loop stops there.
                if (info.activityInfo.packageName.toLowerCase().contains(
                        channel)
                        || info.activityInfo.name.toLowerCase().contains(
                        channel)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.putExtra(Intent.EXTRA_TEXT, titleString + source);
                    // Limiting the intent to the matched package means the chooser below offers
                    // only that app's activities.
                    intent.setPackage(info.activityInfo.packageName);
                    hasfound = true;
                    break;
                }
            }
            // When no activity matched, false is returned and nothing is started. An empty query
            // result also returns false.
            if (!hasfound) {
                return false;
            }
            // true is returned as soon as the chooser has been started.
            context.startActivity(Intent.createChooser(intent, "Select"));
            return true;
        }
        return false;
    }

    /**
     * 分享网络图片
     *
     * @param context
     * @param nameString  分享的文本前半部分
     * @param titleString 图片链接
     * @param descString  分享的文本后半部分
     */
    public static void shareImageByUrl(Context context, String channel,
                                       String nameString, String titleString, String descString) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // The image is loaded from the URL in titleString, then saved as a JPEG temp file exactly
        // as in shareImageLocal.
        Bitmap bitmap = ImageUtil
                .getBitmap(titleString, context);
        String tempPath = StringUtils.createTempFilePath();
        boolean result = ImageUtil.saveBitmap(bitmap, tempPath,
                Bitmap.CompressFormat.JPEG);
        FileHelper2 file = new FileHelper2(tempPath);
        // When the save fails, only the text goes out.
        shareTextFile(context, nameString + descString, result ? file : null);
    }

    /**
     * 分享用纯文本内容 分享类型设定为 text/plain
     *
     * @param context
     * @param content 链接
     */
    public static void shareText(Context context, String content) {
        // The cast picks the File overload for the null argument.
        shareTextFile(context, content, (File) null);
    }

    /**
     * 分享内容 分享类型： 若有附件 设定为 image/*, 无附件分享类型为 text/plain
     *
     * @param context
     * @param content 文本内容，链接
     * @param file    分享的文件
     */
    public static void shareTextFile(Context context, String content, File file) {
        // This is the default chooser path with no preset intent.
        shareContentByIntent(context, content, file, null);
    }

    /**
     * 通过系统选择器分享内容
     *
     * @param context
     * @param content
     * @param file
     * @param intent  可为空，预先带参数的intent
     */
    public static void shareContentByIntent(Context context, String content, File file, Intent intent) {
        // A null context is logged (when DebugLog is enabled) and ignored, and no exception is
        // thrown.
        if (context == null) {
            if (DebugLog.enabled) {
                DebugLog.e("ShareUtils", "shareContentByIntent " + "context is null.");
            }
            return;
        }
        // A share needs either non-empty text or a file that exists. When neither is present, the
        // call is logged and dropped.
        if (!TextUtils.isEmpty(content) || (file != null && file.exists())) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.e("ShareUtils", "shareContentByIntent text=" + content + "|file="
                        + (file == null ? "null" : file.getAbsolutePath()) + "|intent="
                        + (intent == null ? "null" : intent.getData()));
            }
        } else {
            if (DebugLog.enabled) {
                DebugLog.e("ShareUtils", "shareContentByIntent " + "params not exist.");
            }
            return;
        }

        // A caller's intent is reused so its extras survive, for example the ctype that
        // shareWithImage sets. Its action is always replaced by ACTION_SEND.
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(Intent.ACTION_SEND);

        // EXTRA_TEXT is added even when content is empty, so a file-only share carries an empty or
        // null text.
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (file != null && file.exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setType("text/plain");
        }
        // The chooser title comes from the share_chooser_title resource.
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.share_chooser_title)));
    }

    /**
     * app内嵌页红包的分享
     *
     * @param entity 相关数据
     */
    public static void shareHongbao(Context context, RedPacketShareEntity entity) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // The dialog receives the red-packet entity as filled by the caller.
        new RedPacketShareDialog(entity).show(context);
    }

    /**
     * 截取View绘图并保存为JPEG文件
     *
     * @param context
     * @param view
     * @param path
     */
    public static void shareViewImage(final Context context, final View view,
                                      String path) {
        // The view is drawn at its current size into an ARGB_8888 bitmap. A view that is not laid
        // out (width or height 0) or is null makes an exception that is caught and printed, and no
        // file is written.
        FileOutputStream fout = null;
        try {
            Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // Tagging the bitmap with the device density keeps later scaling consistent with the
            // screen it was drawn from.
            bmp.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Canvas canvas = new Canvas(bmp);
            view.draw(canvas);
            // The parent directories are created first, because FileOutputStream fails when the
            // folder is missing.
            FileUtils.createParentDirs(new FileHelper2(path));
            fout = new FileOutputStream(path);
            // JPEG at quality 50 keeps the capture small. The stream is then closed and the bitmap
            // freed.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, fout);
            fout.close();
            bmp.recycle();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // This covers the exception path, where the explicit close above was skipped.
            CursorUtils.closeQuietly(fout);
        }
    }

    /**
     * 根据歌曲来源构建分享内容
     *
     * @param mShareSong     分享的歌曲
     * @param is360ShareType 为true时描述使用完整的分享文案
     * @return 分享内容
     */
    public static ShareSongInfo buildSongShareContent(ShareSong mShareSong, boolean is360ShareType) {
        // The text is chosen in two stages. The source path first picks a type (1 station, 2
        // playlist, 3 ranking, 4 album, 8 other) with its URL extra. Type 8 is then refined to 6
        // (song recognition) or 7 (sound effect). is360ShareType finally picks between a full
        // sentence and the short descriptions.
        if (DebugLog.enabled) {
            DebugLog.d("song-share torahlog", "source = " + mShareSong.source + "," + mShareSong.appName);
        }
        // Defaults before the source check: type 8, an empty extra, the title "singer - song", and
        // screenshot sharing off.
        ShareSongInfo songInfo = new ShareSongInfo();
        String source = mShareSong.source;
        String source_html = "（来自@VIPER_HiFi）";

        // A null source counts as empty, so it reaches the fallback branch with type 8.
        if (source == null) {
            source = "";
        }
        StringBuilder sb = new StringBuilder();
        songInfo.setType(8);
        songInfo.setExtra("");
        songInfo.setTitle(mShareSong.singerName + " - " + mShareSong.songTitle);
        songInfo.setScreenshot(false);//关闭截屏分享

        // Branch order matters because the first match wins. "Home/猜你喜欢歌单" gives type 2 through
        // the next branch. "Home/猜你喜欢" does not contain "/猜你喜欢歌单", so it falls to the station
        // branch and gets type 1.
        if (source.endsWith("/相似歌曲")) {
            songInfo.setType(2);
            songInfo.setExtra("&source_type=2&specialid=" + mShareSong.specialId);
            source_html = "（来自@VIPER_HiFi）";
            songInfo.setDesc(KGApplication.getContext().getString(R.string.viper_share_desc));
        } else if (source.contains("/猜你喜欢歌单") && !source.contains("/相似歌单/")) {//猜你喜欢歌单
            songInfo.setType(2);
            songInfo.setExtra("&source_type=2&specialid=" + mShareSong.specialId);
            source_html = "（来自@VIPER_HiFi）";
            songInfo.setDesc(KGApplication.getContext().getString(R.string.viper_share_desc));
        } else if (!source.contains("/猜你喜欢歌单") && (source.contains("/猜你喜欢电台")
                || source.contains("/猜你喜欢") || source.contains("/私人FM") || source.contains("/私人fm")
        )) {//私人电台
            // Station-like sources carry fmType, fmId and the singer name in the extra so the link
            // can rebuild the station.
            songInfo.setType(1);
            songInfo.setExtra("&source_type=1&fmtype=" + mShareSong.fmType + "&fmid=" + mShareSong.fmId + "&singername=" + mShareSong.singerName);
            source_html = "（来自@VIPER_HiFi）";
            songInfo.setDesc(KGApplication.getContext().getString(R.string.viper_share_desc));
        } else if (source.contains("/每日歌曲推荐") || source.contains("/今日歌单")) {//日推
            songInfo.setType(2);
            songInfo.setExtra("&source_type=2&specialid=" + mShareSong.specialId);
            source_html = "（来自@VIPER_HiFi）";
            songInfo.setDesc(KGApplication.getContext().getString(R.string.viper_share_desc));
        } else if (source.contains("/音乐电台/") || source.contains("/电台/")) {
            //电台
            songInfo.setType(1);
            // A radio path gets the same type 1 extra as the personal station branch.
            songInfo.setExtra("&source_type=1&fmtype=" + mShareSong.fmType + "&fmid=" + mShareSong.fmId + "&singername=" + mShareSong.singerName);
            source_html = "（来自@VIPER_HiFi）";
            songInfo.setDesc(KGApplication.getContext().getString(R.string.viper_share_desc));
        } else if (source.contains("/歌手电台")) {
            songInfo.setType(1);
            songInfo.setExtra("&source_type=1&fmtype=" + mShareSong.fmType + "&fmid=" + mShareSong.fmId + "&singername=" + mShareSong.singerName);
            source_html = "（来自@VIPER_HiFi）";
            songInfo.setDesc(KGApplication.getContext().getString(R.string.viper_share_desc));
        } else if (!source.endsWith("/相似歌曲") && (source.contains("/歌单/") || source.contains("/自定义歌单") || source.contains("/热门歌单") || source.contains("/相似歌单/"))) {
            //歌单
            songInfo.setType(2);
            // The list name is the text after the last '/'. "Lib/歌单/Night" gives "Night", which is
            // added to both source_html and the description.
            songInfo.setExtra("&source_type=2&specialid=" + mShareSong.specialId);
            source_html = "（来自@VIPER_HiFi -" + " 歌单：" + source.substring(source.lastIndexOf('/') + 1) + "）";
            songInfo.setDesc(KGApplication.getContext().getString(R.string.viper_share_desc) + " 歌单：" + source.substring(source.lastIndexOf('/') + 1));
        } else if (source.contains("/专辑/") || source.contains("/新碟上架/")) {
            //专辑
            songInfo.setType(4);
            // Albums use albumId, and the name after the last '/' is added in the same way as for
            // playlists.
            songInfo.setExtra("&source_type=4&albumid=" + mShareSong.albumId);
            source_html = "（来自@VIPER_HiFi -" + " 专辑：" + source.substring(source.lastIndexOf('/') + 1) + "）";
            songInfo.setDesc(KGApplication.getContext().getString(R.string.viper_share_desc) + " 专辑：" + source.substring(source.lastIndexOf('/') + 1));
        } else if (source.contains("/排行榜/")) {
            //排行榜
            songInfo.setType(3);
            // Rankings carry rankId in the extra.
            songInfo.setExtra("&source_type=3&rankid=" + mShareSong.rankId);
            source_html = "（来自@VIPER_HiFi）";
            songInfo.setDesc(KGApplication.getContext().getString(R.string.viper_share_desc));
        } else {
            //其他来源
            songInfo.setType(8);
            // The fallback branch sets no description, so desc keeps whatever ShareSongInfo starts
            // with until appName or a later step sets it.
            songInfo.setExtra("&source_type=8");
            source_html = "（来自@VIPER_HiFi）";
        }
        // A non-empty appName replaces the description from the branch. One specific literal app
        // name is first swapped for the viper_share_desc string.
        if (!TextUtils.isEmpty(mShareSong.appName)) {
            if (mShareSong.appName.equals("酷狗音乐")) {
                mShareSong.appName = KGApplication.getContext().getString(R.string.viper_share_desc);
            }
            songInfo.setDesc(mShareSong.appName);
        }


        // Only the fallback branch leaves type 8 at this point, so only unclassified sources are
        // checked for recognition or effect shares.
        if (songInfo.getType() == 8) {
            // Either a positive recognition count or the recognition label in the source makes the
            // share type 6.
            if (mShareSong.recognizeCount > 0 || source.contains("听歌识曲")) {//听歌识曲
                songInfo.setType(6);
                songInfo.setExtra("&source_type=6");
                if (is360ShareType) {
                    sb.append("我正在使用【");
                    sb.append(mShareSong.getFeatureName());
                    sb.append("】功能识别出了");
                    sb.append(mShareSong.singerName);
                    sb.append("的歌曲《").append(mShareSong.songTitle).append("》").append("（听无损用@VIPER_HiFi）").append("，你也来听听吧！");
                } else {
                    // An elapsed time of 0 means none is held in memory. The first recognition
                    // record with the same hash supplies its finish time, and a finishTime of 3.5
                    // gives "用时3.5秒". hash must be non-null here.
                    if (mShareSong.elapsedSeconds == 0) {//如果内存中是0就查数据库，否则取内存中的时间
                        double elapsedTimeDB = 0;
                        List<MusicHunterRecord> records = MusicHunterDao.getSongRecords();
                        for (MusicHunterRecord pre : records) {
                            if (mShareSong.hash.equals(pre.getSong().getHashValue())) {
                                elapsedTimeDB = pre.getFinishTime();
                                break;
                            }
                        }
                        // With no stored time above 0, the description names the feature without a
                        // duration.
                        if (elapsedTimeDB > 0) {
                            songInfo.setDesc("VIPER HiFi" + mShareSong.getFeatureName() + "：" + "用时" + elapsedTimeDB + "秒");
                        } else {
                            songInfo.setDesc("使用VIPER HiFi【" + mShareSong.getFeatureName() + "】识别");
                        }
                    } else {
                        songInfo.setDesc("VIPER HiFi" + mShareSong.getFeatureName() + "：" + "用时" + mShareSong.elapsedSeconds + "秒");
                    }
                }
            } else {//极致音效
                // The effect flag is read from the new ShareSongInfo itself, not from the song.
                if (songInfo.isEffectEnabled()) {
                    songInfo.setType(7);
                    songInfo.setExtra("&source_type=7");
                    if (is360ShareType) {
                        sb.append("我正在使用极致听觉体验的【蝰蛇音效】收听");
                        sb.append(mShareSong.singerName);
                        sb.append("的歌曲《");
                        sb.append(mShareSong.songTitle);
                        sb.append("》");
                        sb.append(source_html);
                        sb.append("，你也来听听吧！");
                    } else {
                        // The short form keeps the effect message but leaves out the song name.
                        songInfo.setDesc("我正在使用【蝰蛇音效】收听歌曲");
                    }
                } else if (is360ShareType) {
                    if (mShareSong != null && !TextUtils.isEmpty(mShareSong.appName)) {
                        String appName = mShareSong.appName;
                        if (!TextUtils.isEmpty(mShareSong.source)) {
                            mShareSong.source.equals("3d");
                        }
                        // The comment_song_count_share format gets the share name and a fixed tag,
                        // and a trailing space is added.
                        sb.append(KGApplication.getContext().getString(R.string.comment_song_count_share, mShareSong.shareName, "听无损用@VIPER_HiFi")).append(" ");
                    } else {
                        sb.append("我正在听");
                        sb.append(mShareSong.singerName);
                        sb.append("的歌曲《");
                        sb.append(mShareSong.songTitle);
                        sb.append("》");
                        sb.append(source_html);
                        sb.append("，你也来听听吧！");
                    }
                } else {
                    // In the non-360 plain case the description is cleared only when there is no
                    // appName, and the title always becomes shareName.
                    if (mShareSong == null || TextUtils.isEmpty(mShareSong.appName)) {
                        songInfo.setDesc("");
                    }
                    songInfo.setTitle(mShareSong.shareName);
                }
            }
        } else {
            // For classified types, only the 360 form builds a sentence. Otherwise the description
            // set by the branch or by appName stays.
            if (is360ShareType) {
                if (songInfo.isEffectEnabled()) {
                    sb.append("我正在使用极致听觉体验的【蝰蛇音效】收听");
                    sb.append(mShareSong.singerName);
                    sb.append("的歌曲《");
                    sb.append(mShareSong.songTitle);
                    sb.append("》");
                    sb.append(source_html);
                    sb.append("，你也来听听吧！");
                } else if (mShareSong != null && !TextUtils.isEmpty(mShareSong.appName)) {
                    sb.append(KGApplication.getContext().getString(R.string.comment_song_count_share, mShareSong.shareName, "听无损用@VIPER_HiFi")).append(" ");
                } else {
                    sb.append("我正在听");
                    sb.append(mShareSong.singerName);
                    sb.append("的歌曲《");
                    sb.append(mShareSong.songTitle);
                    sb.append("》");
                    sb.append(source_html);
                    sb.append("，你也来听听吧！");
                }
            }
        }

        // In the 360 form every path above has filled sb, so the description is always replaced by
        // the full sentence.
        if (is360ShareType) {
            songInfo.setDesc(sb.toString());
        }
        //分享标题文本内容
        if (!TextUtils.isEmpty(mShareSong.extraInfo) && !is360ShareType) {
            songInfo.setDesc(mShareSong.extraInfo);
        }
        if (DebugLog.enabled) {
            DebugLog.d("song-share", songInfo.toString() + "," + mShareSong.extraInfo);
        }
        return songInfo;
    }


    /**
     * 分享歌曲
     *
     * @param activity
     * @param share      需要分享的歌曲
     * @param shareTitle 分享标题，可为空
     */
    public static void shareSongTo(Activity activity, final ShareSong share, String
            shareTitle) {

        // The gate runs before any image work, so a blocked share does no capture.
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // A local song uses a capture of the play page view as its image. When that view is
        // absent, the capture fails inside shareViewImage and imagePath still points to the fixed
        // local path.
        if (share.isLocal) {
            ShareHelper.shareViewImage(activity, activity.findViewById(R.id.play_page_id), CommonConstants.LOCAL_SONG_IMAGE);//截屏保存

            share.imagePath = CommonConstants.LOCAL_SONG_IMAGE;
        } else {
            // The singer id is looked up with user id 0. The author avatar is used when an id is
            // found, otherwise the singer-name avatar.
            int avatarResId = AvatarUtils.findSingerId(share.hash,
                    0L, share.singerName);
            if (avatarResId > 0) {
                share.imagePath = AvatarPathUtils.getAuthorAvatarPath(avatarResId);
            } else {
                share.imagePath = AvatarPathUtils.getSingerAvatarPath(share.singerName);
            }
        }

        SongShareDelegate delegate = new SongShareDelegate<>(share);

        // The channel title is set only when non-empty, so a null or empty title keeps the
        // delegate's own default.
        if (!TextUtils.isEmpty(shareTitle)) {
            delegate.setChannelTitle(shareTitle);
        }
        delegate.show(activity);
    }

    /**
     * 通过口令分享歌曲
     *
     * @param activity
     * @param song 需要分享的歌曲
     */
    public static void shareSongCounterSign(FragmentActivity activity, ShareSong song) {
        // currentSong and shareType are updated before the gate, so they change even when the
        // share itself is blocked.
        setCurrentSong(song);
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        String imagePath;
        if (song.isLocal) {
            ShareHelper.shareViewImage(activity, activity.findViewById(R.id.play_page_id), CommonConstants.LOCAL_SONG_IMAGE);//截屏保存
            imagePath = CommonConstants.LOCAL_SONG_IMAGE;
        } else {
            int avatarResId = AvatarUtils.findSingerId(song.hash, 0L, song.singerName);
            imagePath = avatarResId > 0 ? AvatarPathUtils.getAuthorAvatarPath(avatarResId)
                    : AvatarPathUtils.getSingerAvatarPath(song.singerName);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity.getApplicationContext(),
                    EasyTraceIds.SHARE_TRACE_ID));
        }
        // An empty map is passed on, so this share sends no extra parameters.
        HashMap map = new HashMap<>();
        song.imagePath = imagePath;
        // The countersign item is built from the song's hash and share name and also keeps the
        // whole song, which now carries imagePath.
        CounterSignSharer.shareMusicItem(activity,
                new CountersignSong(song.hash, song.shareName, song), song, map);
    }

    /**
     * 分享歌词
     */
    public static void shareLyric(FragmentActivity activity, String title, String subtitle, String hash,
                                  long duration, int[] colors, boolean isLandscape, boolean showCover, int style) {
        // The checks run in order: no network shows a toast, then the DisplayUtils check opens the
        // offline-mode dialog, then the IP gate. Only the first failing check is reported.
        if (!SystemUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, R.string.no_network);
            return;
        }
        if (!DisplayUtils.isNetworkAvailable()) {
            SystemUtils.showOfflineModeDialog(activity);
            return;
        }
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // The lyric payload is copied field by field with typeCode "12" and sourceCode "4".
        LyricShareInfo info = new LyricShareInfo();
        info.title = title;
        info.colors = colors;
        info.showCover = showCover;
        info.style = style;
        info.hash = hash;
        info.duration = duration;
        info.subtitle = subtitle;
        info.typeCode = "12";
        info.sourceCode = "4";
        new LyricShareHandler<>(info).show(activity);
        // The share event is recorded right after the handler is shown, whether or not the user
        // finishes the share.
        SessionTracker.recordShareEvent();
    }

    /**
     * 分享链接，链接为空时不分享
     */
    public static void shareLink(FragmentActivity activity, String title, String linkUrl, String content) {
        // An empty link returns before any network check, so the user sees nothing.
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }
        if (!SystemUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, R.string.no_network);
            return;
        }
        if (!DisplayUtils.isNetworkAvailable()) {
            SystemUtils.showOfflineModeDialog(activity);
            return;
        }
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // buildCustomContent leaves the image null and the source empty.
        new CustomContentShareHandler<>(buildCustomContent(title, content, null, linkUrl)).show(activity);
    }

    /**
     * 跑步听歌分享
     */
    public static void shareStep(Context context, String content, int[] values) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // The content argument becomes the image path, and values become the entity's image array.
        StepShareEntity info = new StepShareEntity();
        info.imagePath = content;
        info.title = "跑步听歌，我用VIPER HiFi";
        info.images = values;
        new StepShareTask<>(info).show(context);
    }

    /**
     * 汽车音效分享: the snapshot at imagePath, the effect's link and its name.
     */
    public static void shareSongLink(FragmentActivity activity, String imagePath, String url, String name) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // The entity is filled with the snapshot path, link and name as given, then shown through
        // CarShareDelegate.
        ShareCarEntity entity = new ShareCarEntity();
        entity.imagePath = imagePath;
        entity.url = url;
        entity.name = name;
        new CarShareDelegate(entity).show(activity);
    }

    public static void shareMv(DelegateFragment activity, MV mv) {

        // The handler is shown on the fragment's context, so the fragment must be attached.
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        MvShareHandler handler = new MvShareHandler<>(mv);
        handler.show(activity.getContext());
    }

    public static void shareMvWithPosition(DelegateFragment activity, MV mv, View btn) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // The map stays empty when there is no button. With a button, "btn_right" holds the
        // horizontal centre and "btn_bottom" holds the top edge on screen: left 100 with width 60
        // gives 130.
        HashMap map = new HashMap<>();
        if (btn != null) {
            // 分享按钮的坐标
            int[] shareButtonCoordinate = new int[2];
            btn.getLocationOnScreen(shareButtonCoordinate);
            // 按钮水平方向中点的位置
            shareButtonCoordinate[0] = shareButtonCoordinate[0] + btn.getWidth() / 2;
            map.put("btn_right", shareButtonCoordinate[0]);
            map.put("btn_bottom", shareButtonCoordinate[1]);
        }

        MvLandscapeShareHandler handler = new MvLandscapeShareHandler<>(mv, map);
        handler.show(activity.getContext());
    }

    /**
     * 分享专辑
     *
     * @param activity
     * @param albumId
     * @param name
     * @param imagePath
     * @param bytes
     * @param snum
     */
    public static void shareAlbum(Activity activity, int albumId,
                                  String name, String imagePath,
                                  String bytes, String snum, String channelCode) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // Same fields as buildAlbumShareList, but this method sets no channel or source codes and
        // does not record the list as current.
        ShareList shareList = new ShareList();
        shareList.setListId(albumId);
        shareList.setType("album");
        shareList.setName(name);
        shareList.setImageUrl(imagePath);
        shareList.setSource(channelCode);
        shareList.setSubtitle(bytes);
        shareList.setMode(2);
        shareList.setExtra(snum);
        shareList.setVersion(albumId);

        ShareListTask handler = new ShareListTask<>(shareList);
        handler.show(activity);
    }

    /**
     * Shares a singer page in shareAlbum's form, as a list of type "singer" whose id is the
     * singer id; path is the page path the share comes from.
     */
    public static void shareSinger(Activity activity, String singerId, String singerName, String path,
                                   String imageUrl) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // A singerId that is not a number falls back to 0, and the share still goes ahead with
        // list id 0.
        int id;
        try {
            id = Integer.parseInt(singerId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        ShareList shareList = new ShareList();
        shareList.setListId(id);
        shareList.setType("singer");
        shareList.setName(singerName);
        shareList.setImageUrl(imageUrl);
        shareList.setSource(path);
        shareList.setMode(2);
        shareList.setVersion(id);

        ShareListTask handler = new ShareListTask<>(shareList);
        handler.show(activity);
    }

    public static ShareList buildAlbumShareList(Activity activity, int mAlbum_id, String mAlbum_name,
                                                String mAlbum_intro_imgurl, String bytes, String snum, String channelCode) {
        // The list is built without showing it and without the IP gate, and it is stored as the
        // current list for later lookups.
        ShareList shareList = new ShareList();
        shareList.setListId(mAlbum_id);
        shareList.setType("album");
        shareList.setName(mAlbum_name);
        shareList.setImageUrl(mAlbum_intro_imgurl);
        shareList.setSource(channelCode);
        shareList.setSubtitle(bytes);
        shareList.setMode(2);
        shareList.setExtra(snum);
        shareList.setVersion(mAlbum_id);

        // These codes mark the built list as an album share.
        shareList.channelCode = "1";
        shareList.sourceCode = "3";

        setCurrentList(shareList);

        return shareList;
    }


    public static void shareEntity(Activity activity, WxShareEntity entity, int shareFlag) {
        // shareFlag is written onto the caller's entity before the handler is shown, and no IP
        // gate runs here.
        entity.shareFlag = shareFlag;
        ShareEntityHandler shareHandler = new ShareEntityHandler<>(entity);
        shareHandler.show(activity);
    }

    /**
     * 分享排行榜
     *
     * @param activity
     * @param shareTitle 标题
     * @param rankName   副标题
     * @param imagePath  图片链接
     */
    public static void shareRank(Activity activity,
                                 String shareTitle,
                                 String rankName,
                                 String imagePath,
                                 String shareCount,
                                 String ids,
                                 String shareType,
                                 String shareFolderName,
                                 String shareLastContent,
                                 String shareJumpUrl,
                                 String rankId) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // The rank id field is always "0", and the real ranking id goes into rankListId. The
        // count, ids, footer, description and link are passed through. channelCode is "6" and
        // sourceCode is "5".
        RankList rankList = new RankList();
        rankList.setRankType("rank");
        rankList.setTitle(shareTitle);
        rankList.setRankId("0");
        rankList.setCoverUrl(imagePath);
        rankList.setSubtitle(rankName);
        rankList.setIds(ids);
        rankList.setExtraInfo(shareCount);
        rankList.setShareType(shareType);
        rankList.setFooter(shareFolderName);
        rankList.setRankDesc(shareLastContent);
        rankList.setLinkUrl(shareJumpUrl);
        rankList.setRankListId(rankId);
        rankList.channelCode = "6";
        rankList.sourceCode = "5";

        RankListShareTask handler = new RankListShareTask<>(rankList);
        handler.show(activity);

        SessionTracker.recordShareEvent();
    }

    /**
     * 分享歌单
     *
     * @param activity
     * @param name
     * @param imgPath
     * @param bytes
     */
    public static void sharePlaylist(Activity activity,
                                     String name,
                                     String imgPath,
                                     String bytes,
                                     long jid,
                                     int playlistcount,
                                     String channelCode) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // A plain playlist gets no list id, mode or version. It is identified by playlistId and
        // count.
        ShareList shareList = new ShareList();
        shareList.setType("playlist");
        shareList.setName(name);
        shareList.setImageUrl(imgPath);
        shareList.setSource(channelCode);
        shareList.setSubtitle(bytes);
        shareList.setCount(playlistcount);
        shareList.setPlaylistId(jid);

        ShareListTask handler = new ShareListTask<>(shareList);
        handler.show(activity);
        SessionTracker.recordShareEvent();
    }

    public static void sharePlaylistSpecial(Activity activity,
                                            int collectId,
                                            String name,
                                            String imgPath,
                                            String bytes,
                                            long jid,
                                            int playlistcount,
                                            String channelCode,
                                            String nick_name,
                                            String payload) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // jid fills both playlistId and timestamp, and version mirrors collectId. Mode 1 sets this
        // apart from album shares.
        ShareList shareList = new ShareList();
        shareList.setListId(collectId);
        shareList.setType("special");
        shareList.setName(name);
        shareList.setImageUrl(imgPath);
        shareList.setSource(channelCode);
        shareList.setSubtitle(bytes);
        shareList.setMode(1);
        shareList.setCount(playlistcount);
        shareList.setPlaylistId(jid);

        shareList.setVersion(collectId);
        // 分享的列表中歌曲的数量
        shareList.setCount(playlistcount);
        shareList.setTimestamp(jid);
        shareList.setNickname(nick_name);
        shareList.setPayload(payload);

        ShareListTask handler = new ShareListTask<>(shareList);
        handler.show(activity);

        SessionTracker.recordShareEvent();
    }

    /**
     * 分享播单
     *
     * @param activity
     * @param type
     * @param id
     * @param name
     */
    public static void sharePcdList(Activity activity, int type, long id, String name) {
        // No IP gate runs here. The numeric id is stored as a string.
        SharePCDList shareList = new SharePCDList();
        shareList.setPcdId(String.valueOf(id));
        shareList.setPcdType(type);
        shareList.setTitle(name);
        PcdListShareTask handler = new PcdListShareTask<>(shareList);
        handler.show(activity);
    }


    public static ShareList buildSpecialShareList(Activity activity,
                                                  int mId,
                                                  String mIdTypes,
                                                  String mCollect_name,
                                                  String mCollect_imgurl,
                                                  String bytes,
                                                  long jid,
                                                  int playlistcount,
                                                  String channelCode,
                                                  String nick_name,
                                                  String payload) {
        // Built like sharePlaylistSpecial but not shown. It also records mIdTypes as the folder,
        // sets sourceCode "2" and channelCode "3", and becomes the current list.
        ShareList shareList = new ShareList();
        shareList.setListId(mId);
        shareList.setFolder(mIdTypes);
        shareList.setType("special");
        shareList.setName(mCollect_name);
        shareList.setImageUrl(mCollect_imgurl);
        shareList.setSource(channelCode);
        shareList.setSubtitle(bytes);
        shareList.setMode(1);
        shareList.setCount(playlistcount);
        shareList.setPlaylistId(jid);

        shareList.setVersion(mId);
        // 分享的列表中歌曲的数量
        shareList.setCount(playlistcount);
        shareList.setTimestamp(jid);
        shareList.setNickname(nick_name);
        shareList.setPayload(payload);


        shareList.sourceCode = "2";
        shareList.channelCode = "3";

        setCurrentList(shareList);

        return shareList;
    }

    public static ShareList buildMyPlaylistShareList(Activity activity,
                                                     String mCollect_name,
                                                     String mCollect_imgurl,
                                                     String bytes,
                                                     long jid,
                                                     int playlistcount,
                                                     String channelCode,
                                                     int mMode,
                                                     String owner) {
        // 没有封面时使用默认封面
        if (mMode == 0 && TextUtils.isEmpty(mCollect_imgurl)) {
            // In mode 0 with no cover, one fixed cover URL is used for the list named "我喜欢" and
            // another for all other lists, and the subtitle is cleared. mCollect_name must be
            // non-null here.
            if (mCollect_name.equals("我喜欢")) {
                mCollect_imgurl = "http://images.example/v2/icon/T1_ALsBTA_1RCvBVdK.jpg";
            } else {
                mCollect_imgurl = "http://images.example/v2/icon/T1NAWsBKd_1RCvBVdK.jpg";
            }
            bytes = "";
        } else if (!TextUtils.isEmpty(mCollect_imgurl)) {
            // A cover that is present is passed through TextHelper.stripSizeTag. shareMyPlaylist
            // does not do this step.
            mCollect_imgurl = TextHelper.stripSizeTag(mCollect_imgurl);
        }

        // The returned object is a MusicQueeuShareList. version holds the song count, timestamp
        // holds jid, and it is not stored as the current list.
        MusicQueeuShareList shareList = new MusicQueeuShareList();
        shareList.setType("myplaylist");
        shareList.setName(mCollect_name);
        shareList.setImageUrl(mCollect_imgurl);
        shareList.setSource(channelCode);
        shareList.setSubtitle(bytes);
        shareList.setCount(playlistcount);
        shareList.setPlaylistId(jid);
        shareList.setMode(mMode);
        shareList.setNickname(owner);


        shareList.setNickname(owner);
        shareList.setVersion(playlistcount);
        shareList.setTimestamp(jid);


        return shareList;
    }

    /**
     * 分享自建歌单
     *
     * @param activity
     * @param mAlbum_name
     * @param mAlbum_intro_imgurl
     * @param mMode
     * @param owner
     */
    public static void shareMyPlaylist(Activity activity,
                                       String mAlbum_name,
                                       String mAlbum_intro_imgurl,
                                       String bytes,
                                       long jid,
                                       int playlistcount,
                                       String channelCode,
                                       int mMode,
                                       String owner) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // 没有封面时使用默认封面
        if (mMode == 0 && TextUtils.isEmpty(mAlbum_intro_imgurl)) {
            if (mAlbum_name.equals("我喜欢")) {
                mAlbum_intro_imgurl = "http://images.example/v2/icon/T1_ALsBTA_1RCvBVdK.jpg";
            } else {
                mAlbum_intro_imgurl = "http://images.example/v2/icon/T1NAWsBKd_1RCvBVdK.jpg";
            }
            bytes = "";
        }
        ShareList shareList = new ShareList();
        shareList.setType("myplaylist");
        shareList.setName(mAlbum_name);
        shareList.setImageUrl(mAlbum_intro_imgurl);
        shareList.setSource(channelCode);
        shareList.setSubtitle(bytes);
        shareList.setCount(playlistcount);
        shareList.setPlaylistId(jid);
        shareList.setMode(mMode);
        shareList.setNickname(owner);

        shareList.setNickname(owner);

        shareList.setVersion(playlistcount);
        shareList.setTimestamp(jid);

        ShareListTask handler = new ShareListTask<>(shareList);
        handler.show(activity);
        SessionTracker.recordShareEvent();
    }

    public static boolean isNotAlbumOrSpecial(String shareListType) {
        // A null type also counts as true. "playlist" gives true and "album" gives false.
        return !"album".equals(shareListType) && !"special".equals(shareListType);
    }

    /**
     * 分享带图片
     *
     * @param activity
     * @param mId
     * @param mIdTypes
     * @param mCollect_name
     * @param mCollect_imgurl
     * @param imgPath
     * @param mMode
     */
    public static void shareWithImage(final Activity activity, int mId, String mIdTypes,
                                      String mCollect_name, String mCollect_imgurl, String imgPath,
                                      int mMode, long mPlaylistId, int mCount, String owner) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // The cover is downloaded only in mode 0, with no local path and a URL present.
        boolean useLocalImage = (mMode == 0 && TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(mCollect_imgurl));
        // 没有本地图片时下载封面并保存
        if (useLocalImage) {
            // The save path comes from the cover URL. The bitmap is written to that same path, and
            // the path is used only when a bitmap was loaded.
            String localPath = CommonSettingPrefs.getInstance().buildImageSavePath(mCollect_imgurl);
            Bitmap bm = AsyncImageLoader
                    .loadBitmap(mCollect_imgurl, localPath, 0);
            if (bm != null) {
                ImageUtil.saveBitmapQuietly(bm, CommonSettingPrefs.getInstance()
                        .buildImageSavePath(mCollect_imgurl), Bitmap.CompressFormat.JPEG);
                bm.recycle();
                imgPath = localPath;
            } else {
                // When the load fails, imgPath is cleared so no file is attached.
                imgPath = "";
            }

        }
        File imgFile = null;
        if (!TextUtils.isEmpty(imgPath)) {
            imgFile = new FileHelper2(imgPath);
        }

        String msgUrl;
        ShareFetcher shareFetcher = new ShareFetcher();

        // The URL request depends on the type. special uses the list URL with mId. Album types use
        // the album URL with mode. myplaylist is checked and then shortened. Any other type uses
        // the plain list URL.
        if (isSpecial(mIdTypes)) {
            msgUrl = shareFetcher.fetch(ShareRequest.buildListUrl(
                    "weibo", mIdTypes, mCollect_name, mPlaylistId, mCount, mId)).url;
        } else {
            if (isNotAlbumOrSpecial(mIdTypes)) {
                // mIdTypes must be non-null on this path, because equals is called on it directly.
                if (mIdTypes.equals("myplaylist")) {
                    // A myplaylist share continues only when checkPlaylist returns exactly 1; any
                    // other value shows a network-error toast and stops.
                    if (shareFetcher.checkPlaylist(mCount, String.valueOf(mPlaylistId), mMode) != 1) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity, "网络错误，请重试", Toast.LENGTH_LONG).show();
                            }

                        });
                        return;
                    }
                    msgUrl = shareFetcher.fetchListShortUrl(ShareRequest.buildListUrl
                            ("weibo", mIdTypes, mCollect_name, mPlaylistId, mCount, mMode)).url;
                } else {
                    msgUrl = shareFetcher.fetch(ShareRequest.buildListUrl(
                            "weibo", mIdTypes, mCollect_name, mPlaylistId, mCount)).url;
                }

            } else {
                msgUrl = shareFetcher.fetch(ShareRequest.buildAlbumUrl(
                        "weibo", mId, mIdTypes, mCollect_name, mMode)).url;
            }
        }
        // A missing URL shows the failure toast and returns before any intent or KPI is sent.
        if (msgUrl == null) {
            ToastUtils.showError(activity, R.string.share_failure);
            return;
        }
        String shareLinkContent;
        // For myplaylist in mode 0 the text has three forms: one for "我喜欢", one for "默认收藏", and
        // one for any other name. Other modes use a generic sentence. Non-myplaylist types use the
        // configured song-list template.
        if (mIdTypes.equals("myplaylist")) {
            if (mMode == 0) {
                if (mCollect_name.equals("我喜欢")) {
                    shareLinkContent = owner + "喜欢的音乐\n分享" + owner +
                            "的歌单《" + mCollect_name + "》，你也来听听吧!" + msgUrl;
                } else if (mCollect_name.equals("默认收藏")) {
                    shareLinkContent = owner + "的" + mCollect_name + "\n分享" + owner +
                            "的歌单《" + mCollect_name + "》，你也来听听吧!" + msgUrl;
                } else {
                    shareLinkContent = mCollect_name + "\n分享" + owner + "的歌单《" +
                            mCollect_name + "》，你也来听听吧!" + msgUrl;
                }
            } else {
                shareLinkContent = "分享一个不错的歌单《" + mCollect_name + "》，你也来听听吧!" + msgUrl;
            }
        } else {
            shareLinkContent = ShareTemplateFormatter.formatTemplate(ConfigManager2.getInstance().
                    getString(AppConfigKeys.listenTemplateparamSharesonglist), mCollect_name, msgUrl);
        }

        Intent intent = new Intent();
        // The ctype extra (the mode) is added only when no image file exists, so it travels with
        // text-only shares.
        if (imgFile == null || !imgFile.exists()) {
            intent.putExtra("ctype", mMode);
        }

        shareContentByIntent(activity, "" + shareLinkContent, imgFile, intent);

        // The KPI is recorded after the chooser starts. subType is mId, type is 4 for album and 2
        // otherwise, and channel is 7.
        KpiEntity entity = new KpiEntity();
        entity.setSubType(mId);
        if ("album".equals(mIdTypes)) {
            entity.setType(4);
        } else {
            entity.setType(2);
        }
        entity.setChannel(7);
        entity.setName(mCollect_name);
        StatisticsDispatcher.dispatch(new SingShareTask(activity, entity));

        entity.setName(mCollect_name);
    }

    public static void shareWeixinLink(Context context, String mSlClass, String hash, long duration,
                                       String albumImg, String title) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        String albumIdOrUrl;
        // A found singer id gives the author avatar path. Otherwise the avatar path is built from
        // albumImg, not from the class name.
        int resId = AvatarUtils.findSingerId(hash, 0L, mSlClass);
        if (resId > 0) {
            albumIdOrUrl = AvatarPathUtils.getAuthorAvatarPath(resId);
        } else {
            albumIdOrUrl = AvatarPathUtils.getSingerAvatarPath(albumImg);
        }
        FileHelper2 imgFile = new FileHelper2(albumIdOrUrl);
        String url;
        // The long link is formatted with the Unicode-escaped mSlClass, hash, duration, "weibo"
        // and the title, then resolved to a share URL.
        String url1 = context.getString(R.string.share_weixin_link, UrlEncodeUtils
                .escapeUnicode(mSlClass), hash, duration, "weibo", title);
        ShareUrlResolver urlGetter = new ShareUrlResolver();
        ShareUrlResolver.ResolveResult result = urlGetter.resolve(url1, hash);
        // Only result code 0 counts as success. Any other code leaves url null, and the template
        // is then filled with an empty link.
        if (result.code == 0) {
            url = result.url;
        } else {
            url = null;
        }
        StringBuilder sb = new StringBuilder();
        if (url != null) {
            sb.append(ShareTemplateFormatter.formatTemplate(ConfigManager2.getInstance().
                            getString(AppConfigKeys.listenTemplateparamSharesong),
                    mSlClass, url));
        } else {
            sb.append(ShareTemplateFormatter.formatTemplate(ConfigManager2.getInstance().
                            getString(AppConfigKeys.listenTemplateparamSharesong),
                    mSlClass, ""));
        }

        // The image is attached only when albumImg is non-null, and shareContentByIntent further
        // requires that the avatar file exists.
        shareTextFile(context, sb.toString(), albumImg != null ? imgFile : null);

        // The song KPI uses the hash as id, type 1 and channel 7.
        KpiEntity entity = new KpiEntity();
        entity.setId(hash);
        entity.setType(1);
        entity.setChannel(7);
        entity.setName(mSlClass);
        StatisticsDispatcher.dispatch(new SingShareTask(context, entity));
    }

    /**
     * 分享MV链接
     *
     * @param context
     * @param mv
     */
    public static void shareMvLink(Context context, MV mv) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // The MV link comes from the share_mv_link resource with the MV hash. The template gets
        // "singer-MV name" and that link.
        String mvLink = "" + context.getString(R.string.share_mv_link, mv.getMvHash());
        shareText(context, "" + ShareTemplateFormatter.formatTemplate(ConfigManager2.getInstance()
                .getString(AppConfigKeys.listenTemplateparamSharemv), mv.getSingerName() + "-" + mv.getMvName(), mvLink));
        // MV shares are recorded as KPI type 3 on channel 7.
        KpiEntity entity = new KpiEntity();
        entity.setId(mv.getMvHash());
        entity.setType(3);
        entity.setChannel(7);
        entity.setName(mv.getMvName());
        StatisticsDispatcher.dispatch(new SingShareTask(context, entity));
    }

    /**
     * PC列表分享
     *
     * @param activity
     * @param id
     * @param folder
     * @param name
     * @param memo
     */
    /** A PC list through the system share: sharePcdList with its maker as the memo. The cover is not used. */
    public static void shareSongPcList(Activity activity, String listId, String listName, String creator, String coverUrl) {
        // The list id is parsed to an int for the request, and the raw string is also passed as
        // the folder. The cover URL is not passed on.
        sharePcdList(activity, ShareRequest.parseId(listId), listId, listName, creator);
    }

    public static void sharePcdList(final Activity activity,
                                    final int id, final String folder,
                                    String name, String memo) {
        // The URL is fetched without an IP gate. An empty or null URL shows the failure toast and
        // stops.
        String url = new ShareFetcher().fetch(ShareRequest.buildPcListUrl(id, "weibo", folder)).url;
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showError(activity, R.string.share_failure);
            return;
        }
        // An empty memo is replaced by a fixed default label, and the URL is appended straight
        // after the formatted message.
        shareText(activity, activity.getString(R.string
                .share_pc_default_message2, name, TextUtils.isEmpty(memo) ? "PC默认列表" :
                memo) + url);

    }

    /**
     * 分享排行榜链接
     */
    public static void shareRankLink(Context context, String rankId, String rankName, String rankDesc) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        FileHelper2 file = new FileHelper2("测试");
        String url = new ShareFetcher()
                .fetch(ShareRequest.buildRankUrl("rank", rankId, rankName, rankDesc, "weibo")).url;
        // A null URL shows the failure toast. Only a successful share records a session event.
        if (url == null) {
            ToastUtils.showError(context, R.string.share_failure);
            return;
        }
        shareTextFile(context, "" + ShareTemplateFormatter.formatTemplate(ConfigManager2.getInstance()
                .getString(AppConfigKeys.listenTemplateparamSharesonglist), "好听", url), file);
        SessionTracker.recordShareEvent();
    }

    public static boolean isSpecial(String idType) {
        // Exact, case-sensitive match, and null gives false.
        return "special".equals(idType);
    }

    /**
     * 构建播放队列分享文本
     *
     * @param activity 容器
     * @param name     分享的歌单名称
     * @param result   分享的内容
     * @return 分享文本，失败时返回null
     */
    public static String buildPlaylistShareText(final Activity activity, String name, Object result) {
        // 生成任务请求
        TaskInfo req = new TaskInfo(1, 5, result, TextHelper.nextId());
        // The countersign request is labelled with the list name and returns a share URL. An empty
        // result shows the failure toast on the UI thread and returns null.
        req.setLabel(name);
        String code = CounterSignManager.getInstance().request(req).getShareUrl();
        new Intent(Intent.ACTION_SEND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String shareMsg = null;
        if (TextUtils.isEmpty(code)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.share_failure, Toast.LENGTH_LONG).show();
                }
            });
            return null;
        } else {
            // On success the result is a fixed sentence with the code appended.
            shareMsg = "我在VIPER HiFi常听的《播放队列》，你也来听听吧！（听无损用@VIPER_HiFi）";
            shareMsg += code;
        }
        return shareMsg;
    }

    public static void shareCustomA(Context context, ShareCustomContent customContentB, ShareCustomContent customContentC2, ShareCustomContent customContentWXMini) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }
        // The three contents go to SwitchableContentShareHandler. shareCustomB passes the same
        // three to ExtendedSwitchableShareHandler instead.
        SwitchableContentShareHandler shareHandler = new SwitchableContentShareHandler(customContentB, customContentC2, customContentWXMini);
        shareHandler.show(context);
    }


    public static void shareCustomB(Context context, ShareCustomContent customContentB, ShareCustomContent customContentC2, ShareCustomContent customContentWXMini) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        ExtendedSwitchableShareHandler shareHandler = new ExtendedSwitchableShareHandler(customContentB, customContentC2, customContentWXMini);
        shareHandler.show(context);
    }

    public static ShareCustomContent buildCustomContent(String title, String content, String imageUrl, String linkUrl) {
        // Only the four fields are set, with an empty source. The channel and type codes are left
        // unset.
        ShareCustomContent customContent = new ShareCustomContent();
        customContent.setTitle(title);
        customContent.setContent(content);
        customContent.setImageUrl(imageUrl);
        customContent.setLinkUrl(linkUrl);
        customContent.setSource("");
        return customContent;
    }

    public static void shareCustomContent(Context context, String title, String content, String imageUrl, String linkUrl, String source, String typeCode, String channelCode) {

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1006);
            return;
        }

        // Unlike buildCustomContent, this copies the caller's source, channelCode and typeCode
        // before showing the handler.
        ShareCustomContent customContent = new ShareCustomContent();
        customContent.setTitle(title);
        customContent.setContent(content);
        customContent.setImageUrl(imageUrl);
        customContent.setLinkUrl(linkUrl);
        customContent.setSource(source);
        customContent.channelCode = channelCode;
        customContent.typeCode = typeCode;

        CustomContentShareHandler shareHandler = new CustomContentShareHandler<>(customContent);
        shareHandler.show(context);
    }

    public static void shareTextWithLink(Context context, String title, String content, String imageUrl, String linkUrl, String source) {
        // Passes null for both typeCode and channelCode.
        shareCustomContent(context, title, content, imageUrl, linkUrl, source, null, null);
    }

    public static ShareSong getCurrentSong() {
        return currentSong;
    }

    public static void setCurrentSong(ShareSong song) {
        // Each call sets shareType to 1. currentList keeps its old value, so shareType alone tells
        // which setter ran last.
        ShareHelper.currentSong = song;
        shareType = 1;
    }

    public static ShareList getCurrentList() {
        return currentList;
    }

    public static void setCurrentList(ShareList list) {
        // Each call sets shareType to 2 and leaves currentSong unchanged.
        ShareHelper.currentList = list;
        shareType = 2;
    }

    public static int getShareType() {
        // Returns 0 until one of the setters has run. After that it is 1 or 2, whichever setter
        // ran last.
        return shareType;
    }

}

/*
 * Turns songs, MVs, playlists, albums, ranks and images into share text and an image file, then
 * hands both to an ActivityShareModel created for the host activity. Most share methods first
 * build a URL from a resource template or a ShareRequest builder. They turn it into a share link
 * with ShareUrlResolver or ShareFetcher and pass the image and text to shareModel.share when the
 * link is not empty. When no link comes back they show a toast, send message 1 to the handler or
 * report a failure to the listener. Most methods also dispatch a SingShareTask whose KpiEntity
 * type tells what was shared. The ShareApm listener given to shareSong or shareWeibo is kept so
 * onDestroy can report success.
 */
package com.zaltatro.framework.share.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.mymusic.localmusic.albummatch.AlbumMatcher;
import com.zaltatro.android.share.countersign.CounterSignManager;
import com.zaltatro.android.share.countersign.delegate.MusicQueeuShareList;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.entity.TaskInfo;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.share.model.ActivityShareModel;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.CommonParams;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.ShareSongInfo;
import com.zaltatro.framework.share.entity.WxShareEntity;
import com.zaltatro.framework.share.helper.ShareAvatarHelper;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.helper.ShareTemplateFormatter;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.protocol.ShareRequest;
import com.zaltatro.framework.share.request.ShareUrlResolver;
import com.zaltatro.framework.statistics.apm.ShareApm;
import com.zaltatro.framework.statistics.kpi.SingShareTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import java.io.File;

public class ShareDispatcher4 {
    /**
     * Context for KPI tasks, avatar loaders and the rank failure toast; it is kept apart from the
     * Activity arguments that each share method receives.
     */
    private Activity hostActivity;
    private ActivityShareModel shareModel;
    /**
     * The last listener given to shareSong or shareWeibo; it stays null until then, and onDestroy
     * reports success only when it is set.
     */
    private ShareApm statisticsListener = null;
    /**
     * Null unless setHandler was called; shareSong sends what = 1 to it when no song link could be
     * resolved.
     */
    private Handler handler;

    public ShareDispatcher4(Activity activity) {
        this.hostActivity = activity;
        // One model per dispatcher, bound to the same activity, so onActivityResult can forward
        // share results to the model that started them.
        this.shareModel = new ActivityShareModel(activity);
    }

    public ActivityShareModel getShareModel() {
        return shareModel;
    }

    /**
     * Builds the same song link as shareSong: the template with the escaped name, hash, track id,
     * channel "sina" and type code, plus the extra and any comment ids. The eq params and extra
     * number are left out, and there is no album-match retry. Returns the resolved URL on code 0,
     * "" on any positive code and null on a negative code.
     */
    public String fetchShareLink(Activity mContext, ShareSong song) {
        //拼接短链接生成接口
        ShareSongInfo shareInfo = ShareHelper.buildSongShareContent(song, true);
        String url = mContext
                .getString(R.string.share_weixin_link, new Object[]{UrlEncodeUtils.escapeUnicode(song.songName), song.hash, song.trackId, "sina", song.typeCode});
        url += shareInfo.getExtra();
        // Only comment shares carry the children id and comment id parameters.
        if (song.isCommentShare) {
            url += "&childrenid=" + song.childrenId;
            url += "&comment_id=" + song.commentId;
        }
        ShareUrlResolver rs = new ShareUrlResolver();
        ShareUrlResolver.ResolveResult result = rs.resolve(url, song.hash);

        if (result.code == 0) {
            return result.url;
        } else if (result.code > 0) {
            return "";
        }
        return null;
    }

    //为歌曲分享
    public void shareSong(Activity mContext, ShareSong song, String sharePath, ShareApm listener) {
        // The listener is stored before anything else so that onDestroy can report on it. The KPI
        // (type 1, subtype 3) is dispatched before the null check, so a share is counted even when
        // mContext is null.
        this.statisticsListener = listener;
        KpiEntity entity = new KpiEntity();
        entity.setHash(song.hash);
        entity.setType(1);
        entity.setSubType(3);
        entity.setName(song.songName);
        StatisticsDispatcher.dispatch(new SingShareTask(hostActivity, entity));

        if (mContext == null)
            return;
        // Filled only when a link resolves; it becomes the text passed to the share model.
        StringBuilder text = new StringBuilder();

        ShareSongInfo shareInfo = ShareHelper.buildSongShareContent(song, true);
        String url = mContext
                .getString(R.string.share_weixin_link, new Object[]{UrlEncodeUtils.escapeUnicode(song.songName), song.hash, song.trackId, "sina", song.typeCode});
        url += shareInfo.getExtra();
        if (song.isCommentShare) {
            url += "&childrenid=" + song.childrenId;
            url += "&comment_id=" + song.commentId;
        }

        // The number is appended only when extraText is non-empty and extraNumber is zero or more.
        // For example, extraNumber 5 appends "5" straight after the last character of the URL.
        if (!TextUtils.isEmpty(song.extraText))
            if (song.extraNumber >= 0)
                url += "" + song.extraNumber;

        // The eq params are added after the extra number and before resolving, so the resolved
        // link carries them.
        url = EQSettingFragment.appendEqParams(url, song.eqParams);

        ShareUrlResolver rs = new ShareUrlResolver();
        ShareUrlResolver.ResolveResult result = rs.resolve(url, song.hash);

        // Code 2 starts one retry with a matched song. A LocalMusic holding only the name and hash
        // is passed to AlbumMatcher.
        if (result.code == 2) {
            LocalMusic fallbackSong = new LocalMusic();
            fallbackSong.setName(song.songName);
            fallbackSong.setHash(song.hash);


            LocalMusic primarySong = new AlbumMatcher().matchAlbum(fallbackSong);
            // A matched hash makes the link be rebuilt from the match's name, hash and track id,
            // without the extra, comment ids or eq params, and then resolved again. Only a code 0
            // copies hash, image, album and name into song. getAllHosts must return at least two
            // entries, because index 1 is read.
            if (!TextUtils.isEmpty(primarySong.getHash())) {
                url = mContext.getString(R.string.share_weixin_link,
                        UrlEncodeUtils.escapeUnicode(primarySong.getName()), primarySong.getHash(),
                        primarySong.getTrackId(), "sina", song.typeCode);

                result = rs.resolve(url, primarySong.getHash());
                if (result.code == 0) {
                    song.hash = primarySong.getHash();
                    song.imageName = primarySong.getImageName();

                    song.albumName = primarySong.getAlbumName();
                    song.songName = primarySong.getName();

                    String suffix = primarySong.getName();
                    String[] hosts = BackgroundServiceUtil.getAllHosts(suffix);

                    song.extraHost = hosts[1];
                }
            } else {
                // With no match a local audio change broadcast carries the file id and hash.
                // result keeps its code-2 URL, and whether that is empty decides below if the
                // share goes on.
                Intent intent = new Intent("com.zaltatro.viper.action.local_audio_change");
                intent.putExtra("fileid", song.fileId);
                intent.putExtra("hash", song.hash);
                BroadcastUtils.send(intent);
            }
        }

        // The share needs a non-empty URL from the last resolve (the retry's result when it ran);
        // otherwise the else branch reports failure.
        String shareUrl = result.url;
        if (!TextUtils.isEmpty(shareUrl)) {

            String ahead = null;

            // A comment share with comment text gives "ahead text, space, URL". Any other share
            // gives the shareInfo description followed directly by the URL. In both cases a
            // non-empty suffix is added after one space.
            if (song.isCommentShare && !TextUtils.isEmpty(song.commentText)) {
                ahead = KGApplication.getContext().getString(R.string.comment_share_ahead, song.commentText);
                text.append(ahead);
                text.append(" ");
                text.append(shareUrl);
                if (!TextUtils.isEmpty(song.suffix)) {
                    text.append(" " + song.suffix);
                }
            } else {
                if (TextUtils.isEmpty(song.suffix)) {
                    text.append(shareInfo.getDesc());
                    text.append(shareUrl);
                } else {
                    text.append(shareInfo.getDesc());
                    text.append(shareUrl);
                    text.append(" " + song.suffix);
                }
            }

            //分享歌手图
            int type = -1;
            // type stays -1 when typeCode is empty; a non-numeric typeCode makes Integer.valueOf
            // throw NumberFormatException.
            if (!TextUtils.isEmpty(song.typeCode)) {
                type = Integer.valueOf(song.typeCode);
            }

            // Image order: the cached avatar path, then the caller's sharePath, then a path
            // derived from the avatar key or the song's user id.
            String path = ShareAvatarHelper.getCachedAvatarPath(song.songName, type,
                    CommonParams.getParams());

            if (TextUtils.isEmpty(path)) {
                if (TextUtils.isEmpty(sharePath)) {
                    // With neither a cached avatar nor a sharePath, an avatar info query is
                    // started and a path is built from the avatar key. The next steps may replace
                    // that path.
                    AvatarImageLoader loader = new AvatarImageLoader(hostActivity);

                    loader.queryAvatarInfo(song.hash, song.songName, 0).start();

                    path = AvatarPathUtils.getAvatarPath(AvatarUtils.buildAvatarKey(
                            song.songName, song.hash, song.userId));
                    int index = song.imageName.indexOf("");
                    if (index != -1) {
                        path = CommonConstants.AVATAR_DIR
                                + song.imageName.substring(0, index) + ".png";
                    }
                    // When no file exists at path, a bitmap load by user id is tried with a
                    // callback that does nothing. A non-null return switches path to the local
                    // avatar path for hash, name and user id.
                    if (!FileUtils.isFileExists(path)) {
                        if (new AvatarImageLoader(hostActivity).loadAvatarBitmapById(song.userId, true, true, song.hash, song.songName, new ImageLoader.BitmapCallback() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, String imageIdentityPath) {

                            }
                        }, 0) != null) {
                            path = AvatarImageLoader.getLocalAvatarPath(song.hash, song.songName, song.userId);
                        }
                    }
                } else {
                    path = sharePath;
                }
            }
            // Only an existing file is shared. Otherwise the image is "" and isDefaultIcon is
            // true, which the listener receives before endShare.
            String imagePath = FileUtils.isFileExists(path) ? path : "";
            boolean isDefaultIcon = TextUtils.isEmpty(imagePath);

            if (listener != null) {
                listener.reportShareFlag(isDefaultIcon);
                listener.endShare();
            }
            shareModel.share(imagePath, text.toString());
        } else {

            // Failure path: message 1 goes to the handler when one is set, and the listener gets
            // the reason "songcan_not".
            if (handler != null)
                handler.sendEmptyMessage(1);

            if (listener != null)
                listener.reportShareFailure("songcan_not");
        }

    }

    /**
     * Resolves the MV link and shares it with the cover. Fetch codes 1, 2 and 3 keep the
     * unshortened share_mv_link URL; any other code uses result.url. The text comes from the
     * configured MV template filled with singer plus name and the URL.
     */
    private void sendMvShare(Activity activity, MV mv, String imagePath) {
        // imagePath is "" when shareMv could not save a cover; the File returned for it is passed
        // through as is.
        File bitmapPath = FileUtils.getFile(imagePath);

        StringBuilder mvShare = new StringBuilder("");
        mvShare.append(activity.getString(R.string.share_mv_link, mv.getHash()));

        ShareFetcher fetcher = new ShareFetcher();

        ShareFetcher.FetchResult result = fetcher.fetch(mvShare.toString());

        String url = mvShare.toString();

        if (result.code != 1 &&
                result.code != 3 &&
                result.code != 2) {
            url = result.url;
        }

        String clipContent = ShareTemplateFormatter.formatTemplate(ConfigManager2.getInstance().getString(ListenConfigKeys.listenTemplateparamSharemv), mv.getSingerName() + "" + mv.getName() + "", url);

        shareModel.share(bitmapPath, "" + clipContent);
    }

    public void shareMv(Activity mActivity, MV mv) {
        // KPI type 3 for MV shares, with subtype 3 as in the other share methods.
        KpiEntity entity = new KpiEntity();
        entity.setHash(mv.getHash());
        entity.setType(3);
        entity.setSubType(3);
        entity.setName(mv.getName());
        StatisticsDispatcher.dispatch(new SingShareTask(hostActivity, entity));
        if (!TextUtils.isEmpty(mv.getImageUrl())) {
            mv.setImageUrl(DisplayUtils.getSizedImageUrl(mActivity, mv.getImageUrl(), 1, false));
        }
        // The cover cache file is named from the resized image URL and the hash under
        // SHARE_MV_IMAGE_DIR, so a repeat share of the same MV reuses the saved JPEG.
        String sharePath = CommonConstants.SHARE_MV_IMAGE_DIR
                + StringUtils.buildMvFileName(mv.getImageUrl(), mv.getHash());
        File file = FileUtils.getFile(sharePath);
        try {
            // Downloads only when no cached file exists. A null bitmap or any exception clears
            // sharePath, and sendMvShare then gets "".
            if (file == null || !file.exists()) {
                Bitmap mBitmap = AsyncImageLoader.loadBitmap(DisplayUtils.getSizedImageUrl(
                        mActivity, mv.getImageUrl(), 1, false), sharePath);
                if (mBitmap != null) {
                    ImageUtil.saveBitmap(mBitmap, sharePath, Bitmap.CompressFormat.JPEG);
                    // The bitmap is recycled right after it is saved, because only the file on
                    // disk is shared.
                    mBitmap.recycle();
                } else {
                    sharePath = "";
                }
            }
        } catch (Exception e) {
            sharePath = "";
        }

        this.sendMvShare(mActivity, mv, sharePath);
    }

    public void shareCountersignList(final Activity activity, MusicQueeuShareList shareList) {

        // Requests a countersign task, TaskInfo(1, 5, list id, generated name) labelled with the
        // list name; its result supplies both the share URL and the image URL.
        String taskName = TextHelper.nextId();
        TaskInfo taskInfo = new TaskInfo(1, 5, shareList.getListId(), taskName);
        taskInfo.setLabel(shareList.getName());
        CountersignResult result = CounterSignManager.getInstance().request(taskInfo);

        String shareUrl = result.getShareUrl();

        String imagePath = shareList.getImageUrl();

        String imageUrl = result.getImageUrl();

        // The image URL from the countersign result, with its size tag stripped, is the one
        // downloaded below.
        imageUrl = TextHelper.stripSizeTag(imageUrl);

        String label = shareList.getName();

        String type = shareList.getType();

        int shareId = shareList.getSourceId();

        KpiEntity entity = new KpiEntity();
        entity.setSourceId(shareId);
        // KPI type 4 for albums and 2 for everything else, dispatched only after the image step.
        if ("album".equals(type)) {
            entity.setType(4);
        } else {
            entity.setType(2);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            // When the list has no image path, a name is built from the MD5 of the image URL under
            // SHARE_IMAGE_DIR. The downloaded bitmap is then saved to
            // buildImageSavePath(imageUrl), and a failed load clears imagePath.
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = CommonConstants.SHARE_IMAGE_DIR + StringUtils.toMd5(imageUrl);
            }

            Bitmap mBitmap = AsyncImageLoader.loadBitmap(imageUrl, imagePath);
            if (mBitmap != null) {
                ImageUtil.saveBitmap(mBitmap, CommonSettingPrefs.getInstance().buildImageSavePath(imageUrl),
                        Bitmap.CompressFormat.JPEG);
                mBitmap.recycle();
            } else {
                imagePath = "";
            }

        }

        entity.setSubType(3);
        entity.setName(label);
        StatisticsDispatcher.dispatch(new SingShareTask(this.hostActivity, entity));

        FileHelper2 shareFile = new FileHelper2(imagePath);

        StringBuilder shareMusic = new StringBuilder("");

        // Success shares only the short URL as text. Failure shows a toast and finishes the
        // activity on the UI thread.
        if (!TextUtils.isEmpty(shareUrl)) {
            // 短链接
            shareMusic.append("" + shareUrl);
            shareModel.share(shareFile, shareMusic.toString());
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.share_song_cannot_share, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });

        }
    }

    /**
     * A PC list to Weibo: sharePcDefaultList with the list's id as its PC id and list id, its name
     * in the title and its maker in the message. The cover is not used.
     */
    public void sharePcPlaylist(Activity activity, String listId, String listName, String creator, String coverUrl, String channel) {
        // In sharePcDefaultList this call leaves imageUrl holding the list name, imagePath the
        // creator and content the channel, because the argument positions differ from the
        // parameter names.
        sharePcDefaultList(activity, ShareRequest.parseId(listId), listId, listName, creator, channel);
    }

    public void sharePcDefaultList(final Activity activity, int sourceId, String label, String imageUrl,
                                   String imagePath, String content) {
        // The list URL is shortened with fetchListShortUrl. An empty result shows a toast on the
        // UI thread and returns without sharing or dispatching a KPI.
        String url = ShareRequest.buildPcListUrl(sourceId, content, label);

        ShareFetcher fetcher = new ShareFetcher();
        ShareFetcher.FetchResult result = fetcher.fetchListShortUrl(url);

        String shareUrl = result.url;

        if (TextUtils.isEmpty(shareUrl)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(activity,
                            R.string.share_pc_default_list_cannot_share);
                }
            });
            return;
        }

        StringBuilder shareContent = new StringBuilder("");
        // Text: the title line formatted with imageUrl, a newline, message1 formatted with
        // imageUrl and imagePath (or "" when empty), then the short URL.
        shareContent.append(activity.getString(R.string.share_pc_default_title, imageUrl));
        shareContent.append("\n");

        String subffix = TextUtils.isEmpty(imagePath) ? "" : imagePath;

        shareContent.append(activity.getString(R.string.share_pc_default_message1, imageUrl, subffix));

        shareContent.append(shareUrl);

        String sharePath = CommonConstants.SHARE_IMAGE_DIR + StringUtils.toMd5("");

        Bitmap mBitmap = AsyncImageLoader.loadBitmap("", sharePath, 0);

        if (mBitmap != null) {
            ImageUtil.saveBitmap(mBitmap, CommonSettingPrefs.getInstance().buildImageSavePath(""),
                    Bitmap.CompressFormat.JPEG);
            mBitmap.recycle();
        }


        // sharePath is shared whether or not the bitmap load above succeeded.
        FileHelper2 shareFile = new FileHelper2(sharePath);

        shareModel.share(shareFile, shareContent.toString());
    }

    public void shareWeibo(Activity activity, WxShareEntity weixin, ShareApm listener) {
        // listener must not be null, because reportShareChannel("weibo") is called on it right
        // away.
        this.statisticsListener = listener;
        statisticsListener.reportShareChannel("weibo");
        String url = weixin.getShareUrl();

        // An empty URL shows a toast through the application context and returns before any image
        // is cached.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(KGCommonApplication.getContext(), R.string.share_pc_default_list_cannot_share);
            return;
        }

        String content = weixin.title + "" + url;

        // The entity caches its own image and returns the path, which is wrapped in a File for the
        // share.
        String sharePath = weixin.cacheImageAndGetPath();

        shareModel.share(new File(sharePath), content);


    }

    public void shareList(final Activity activity, ShareList shareList) {
        // imagePath and imageUrl both come from getImageUrl; a failed download clears imagePath so
        // no image is attached.
        String imagePath = shareList.getImageUrl();

        String imageUrl = shareList.getImageUrl();

        String label = shareList.getName();

        String type = shareList.getType();

        long id = shareList.getListId();

        int sourceType = shareList.getSourceType();

        int count = shareList.getCount();

        int sourceId = shareList.getSourceId();

        String artist = shareList.getSingerName();

        // KPI type 4 for albums and 2 otherwise. It is dispatched before the link is fetched, so
        // it is sent even when a later early return or failure toast ends the share.
        KpiEntity entity = new KpiEntity();
        entity.setSourceId(sourceId);
        if ("album".equals(type)) {
            entity.setType(4);
        } else {
            entity.setType(2);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = CommonConstants.SHARE_IMAGE_DIR + StringUtils.toMd5(imageUrl);
            }


            Bitmap mBitmap = AsyncImageLoader.loadBitmap(imageUrl, imagePath, 0);
            if (mBitmap != null) {
                ImageUtil.saveBitmap(mBitmap, CommonSettingPrefs.getInstance().buildImageSavePath(imageUrl),
                        Bitmap.CompressFormat.JPEG);
                mBitmap.recycle();
            } else {
                imagePath = "";
            }


        }

        entity.setSubType(3);
        entity.setName(label);
        StatisticsDispatcher.dispatch(new SingShareTask(this.hostActivity, entity));

        FileHelper2 shareFile = new FileHelper2(imagePath);

        StringBuilder shareMusic = new StringBuilder("");
        String shareUrl = null;
        ShareFetcher fetcher = new ShareFetcher();
        // Link by type: special types use buildListUrl with sourceId; "myplaylist" must pass
        // checkPlaylist (== 1), and its URL, built with count, is shortened with
        // fetchListShortUrl; other non-album types use buildListUrl without an extra field; albums
        // use buildAlbumUrl with count. Each appends the list's countersign before fetching.
        if (ShareHelper.isSpecial(type)) {
            String url = ShareRequest.buildListUrl("sina", type, label, id, sourceType, sourceId);
            url = CounterSignManager.appendCountersign(url, shareList.getCountersign());
            ShareFetcher.FetchResult result = fetcher.fetch(url);
            shareUrl = result.url;
        } else if (ShareHelper.isNotAlbumOrSpecial(type)) {
            if (type.equals("myplaylist")) {
                if (fetcher.checkPlaylist(sourceType, String.valueOf(id), count) == 1) {
                    String url = ShareRequest.buildListUrl("sina", type, label, id, sourceType, count);
                    url = CounterSignManager.appendCountersign(url, shareList.getCountersign());
                    ShareFetcher.FetchResult result = fetcher.fetchListShortUrl(url);
                    shareUrl = result.url;
                } else {
                    // A playlist that fails checkPlaylist returns after posting a toast, without
                    // the failure path below that finishes the activity.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(hostActivity, "", Toast.LENGTH_LONG).show();
                        }

                    });
                    return;
                }
            } else {
                String url = ShareRequest.buildListUrl("sina", type, label, id, sourceType);
                url = CounterSignManager.appendCountersign(url, shareList.getCountersign());
                ShareFetcher.FetchResult result = fetcher.fetch(url);
                shareUrl = result.url;
            }

        } else {
            String url = ShareRequest.buildAlbumUrl("sina", sourceId, type, label, count);
            url = CounterSignManager.appendCountersign(url, shareList.getCountersign());
            ShareFetcher.FetchResult result = fetcher.fetch(url);
            shareUrl = result.url;
        }

        if (!TextUtils.isEmpty(shareUrl)) {

            // Albums fill the configured album template with artist plus label. "myplaylist" uses
            // fixed text chosen by whether count is zero. Other lists fill the configured
            // song-list template with label.
            if ("album".equals(type)) {
                String ablum = ConfigManager2.getInstance().getString(
                        ListenConfigKeys.listenTemplateparamSharealbum);
                ablum = ShareTemplateFormatter.formatTemplate(ablum, artist + "" + label
                        + "", shareUrl);
                shareMusic.append(ablum);

            } else {

                if (type.equals("myplaylist")) {
                    if (count == 0) {
                        if (label.equals("")) {
                            shareMusic.append(""
                                    + shareList.getNickname() + "" + label
                                    + "\u300b\uff0c\u4f60\u4e5f\u6765\u542c\u542c\u5427!" + shareUrl);
                        } else if (label.equals("")) {
                            shareMusic.append(""
                                    + shareList.getNickname() + "" + label
                                    + "\u300b\uff0c\u4f60\u4e5f\u6765\u542c\u542c\u5427!" + shareUrl);
                        } else {
                            shareMusic.append(""
                                    + shareList.getNickname() + "" + label
                                    + "\u300b\uff0c\u4f60\u4e5f\u6765\u542c\u542c\u5427!" + shareUrl);
                        }


                    } else {
                        shareMusic.append("\u5206\u4eab\u4e00\u4e2a\u4e0d\u9519\u7684\u6b4c\u5355\u300a" + label
                                + "\u300b\uff0c\u4f60\u4e5f\u6765\u542c\u542c\u5427!" + shareUrl);
                    }

                } else {
                    String shareLink = ConfigManager2.getInstance().getString(
                            ListenConfigKeys.listenTemplateparamSharesonglist);
                    shareLink = ShareTemplateFormatter.formatTemplate(shareLink, label, shareUrl);
                    shareMusic.append(shareLink);
                }
            }

            // With a non-empty extra, the last occurrence of the fixed phrase is replaced. The
            // span is six characters, which is the length of the searched phrase.
            if (!TextUtils.isEmpty(shareList.getExtra()) &&
                    !TextUtils.isEmpty(shareMusic)) {
                int pos = indexOfText(shareMusic, "\u4f60\u4e5f\u6765\u542c\u542c\u5427");

                if (pos > -1) {
                    shareMusic.replace(pos, pos + 6,
                            "" + shareList.getExtra() + "");
                }
            }

            shareModel.share(shareFile, shareMusic.toString());
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.share_song_cannot_share, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });

        }
    }

    // Index of the last occurrence of text in shareMusic, or -1 when it does not occur.
    private int indexOfText(StringBuilder shareMusic, String text) {
        // Each match moves curr past it and records it in last; when no further match exists, last
        // is returned. Example: "abcab" with "ab" finds 0 (curr 2), then 3 (curr 5), then -1, so
        // it returns 3.
        if (TextUtils.isEmpty(shareMusic) || TextUtils.isEmpty(text)) {
            return -1;
        }
        int curr = 0;
        int last = -1;
        int ret;
        while (true) {
            ret = shareMusic.indexOf(text, curr);
            if (ret == -1) {
                return last;
            }
            curr = ret + text.length();
            if (curr > shareMusic.length()) {
                break;
            }
            last = ret;
        }
        return ret;
    }

    public void shareRank(final RankList rankList) {


        // The rank URL uses the "rank" kind and channel "sina"; the rank's getShareUrl value is
        // used as the image path, not as a link.
        String url = ShareRequest.buildRankUrl("rank", rankList.getRankId(), rankList.getRankType(), rankList.getRankName(), "sina");
        String sharePath = rankList.getShareUrl();

        if (DebugLog.enabled) {
            DebugLog.log("dev_share", "musicUrl url : " + url);
        }

        ShareFetcher fetcher = new ShareFetcher();

        ShareFetcher.FetchResult result = fetcher.fetch(url);

        String shareUrl = result.url;
        if (!TextUtils.isEmpty(shareUrl)) {

            String text = "";

            // Rank types "2" and "1" join title prefix, title suffix, share id, extra prefix and
            // URL; any other type gives share id followed by URL.
            if (!TextUtils.isEmpty(rankList.getRankType()) && rankList.getRankType().equals("2")) {
                text = rankList.getTitlePrefix() + "" + rankList.getTitleSuffix() + "" + rankList.getShareId() + "" + rankList.getExtraPrefix() + "" + shareUrl;
            } else {
                if (rankList.getRankType().equals("1")) {
                    text = rankList.getTitlePrefix() + "" + rankList.getTitleSuffix() + "" + rankList.getShareId() + "" + rankList.getExtraPrefix() + "" + shareUrl;
                } else {
                    text = "" + rankList.getShareId() + "" + shareUrl;
                }

            }

            shareModel.share(sharePath, text);

            // KPI type 5 is dispatched only after a successful share. The source id is -1 when the
            // rank id is empty, otherwise the parsed id.
            KpiEntity entity = new KpiEntity();
            entity.setType(5);
            entity.setSubType(3);
            entity.setName(rankList.getShareId());

            entity.setSourceId(TextUtils.isEmpty(rankList.getRankId()) ? -1 : Integer.valueOf(rankList.getRankId()));

            StatisticsDispatcher.dispatch(new SingShareTask(this.hostActivity, entity));
        } else {
            // The failure toast and finish use hostActivity, because this method takes no activity
            // argument.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(hostActivity, R.string.share_song_cannot_share, Toast.LENGTH_LONG).show();
                    hostActivity.finish();
                }
            });

        }
    }

    public void shareImage(Activity activity, String extraPrefix, String extraSuffix, String imagePath, String url) {


        FileHelper2 tempFile = null;

        // The image is copied to a temp JPEG. tempFile stays null when the bitmap cannot be loaded
        // or saved, and the share then goes out with a null file.
        Bitmap bitmap = ImageUtil.getBitmap(imagePath, activity);

        String sharePath = StringUtils.generateTempName();

        if (bitmap != null) {
            boolean result = ImageUtil.saveBitmapIfSuccess(bitmap, sharePath, Bitmap.CompressFormat.JPEG);

            if (result)
                tempFile = new FileHelper2(sharePath);
        }


        StringBuilder shareMusic = new StringBuilder("");

        ShareFetcher fetcher = new ShareFetcher();
        ShareFetcher.FetchResult result = fetcher.fetch(url);
        int status = result.code;
        String shareUrl = null;
        // Fetch codes 1, 2 and 3 keep the caller's original url; any other code uses the fetched
        // short URL.
        if (status == 1
                || status == 3
                || status == 2) {
            shareUrl = url;
        } else {
            shareUrl = result.url;
        }


        // Text is extraSuffix, one space, then the link.
        shareMusic.append(extraSuffix + " " + shareUrl);
        shareModel.share(tempFile, shareMusic.toString());


    }

    /**
     * Passes the image path and text straight to the model, with no link resolution and no KPI.
     */
    public void shareText(String sharePath, String content) {
        shareModel.share(sharePath, content);
    }

    public void sendRawText(Activity activity, String image, String rawText) {
        // Same as shareText: the image path and text go to the model unchanged.
        shareModel.share(image, "" + rawText);
    }

    public void sendRawTextAlt(Activity activity, String image, String text) {
        shareModel.share(image, "" + text);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the activity result so the model can finish the share it started.
        if (shareModel != null) {
            shareModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void onDestroy() {
        // Success goes to the stored listener when there is one, while the whole-flow success
        // report is sent every time.
        if (statisticsListener != null)
            statisticsListener.reportShareSuccess();
        ShareApmReporter.successToGoOnTheWholeFlow();
    }

    public void cancelShare() {
        // Reports the whole flow as failed with code 8 and TYPE_SECONDARY.
        ShareApmReporter.failedToGoOnTheWholeFlow("", 8, ShareApmReporter.TYPE_SECONDARY);
    }

    public void cancelShareSecondary() {
        // Same failure report with code 8, but tagged TYPE_PRIMARY.
        ShareApmReporter.failedToGoOnTheWholeFlow("", 8, ShareApmReporter.TYPE_PRIMARY);
    }
}

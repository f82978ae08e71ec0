/*
 * Shares songs, MVs, song lists, rankings, the play queue, custom content and single images to QQ,
 * and shows the outcome on screen. Each public entry point stores its item in a field. A perform
 * method then builds the share link, turns it into a short link through ShareFetcher or
 * ShareUrlResolver, picks an image and text with fallbacks, and calls sendQqShare. The share
 * callbacks post numbered messages to a handler on the main looper, which shows toasts, sets the
 * activity result and may close the share activity. The `sharing` flag, set when a share is sent,
 * controls whether onActivityResult is passed on to the share model.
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
import com.zaltatro.android.mymusic.localmusic.albummatch.AlbumMatcher;
import com.zaltatro.android.share.countersign.CounterSignManager;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.entity.TaskInfo;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.android.share.countersign.delegate.MusicQueeuShareList;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.share.model.ShareBaseModel;
import com.zaltatro.common.share.model.ShareCancel;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.model.ShareError;
import com.zaltatro.common.share.model.ShareSuccess;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkInfo;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.viper.ViperPointShareManager;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.utils.FileDbHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.helper.ShareActivityHelper;
import com.zaltatro.framework.share.helper.ShareAvatarHelper;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.helper.ShareTemplateFormatter;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.protocol.ShareRequest;
import com.zaltatro.framework.share.request.ShareUrlResolver;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.ShareSongInfo;
import com.zaltatro.framework.share.entity.WxShareEntity;
import com.zaltatro.framework.statistics.apm.ShareApm;
import com.zaltatro.framework.statistics.easytrace.entity.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;
import com.zaltatro.framework.statistics.kpi.SingShareTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * Holds one share session for one activity. The shareSong, shareMv, shareList and customContent
 * fields stay set after a call, so a later call on the same instance can see what an earlier one
 * left behind.
 */
public class ShareDispatcher2 {
	private Activity activity;
	/**
	 * Built when the object is created, so it is never null here. Every QQ send and every
	 * forwarded activity result goes through this one model.
	 */
	private com.zaltatro.common.share.model.ShareBaseModel shareModel = new com.zaltatro.common.share.model.ShareBaseModel();
	private ShareSong shareSong;
	private MV shareMv;
	private ShareList shareList;
	private ShareCustomContent customContent;
	private ShareApm statsListener;
	/**
	 * Set to true by both send helpers just before the QQ call. Nothing in this class sets it back
	 * to false, so after the first send every later onActivityResult is forwarded.
	 */
	public  boolean sharing = false;
	
	/**
	 * Optional. Only success (message 0) calls it, before the toast is shown and the activity is
	 * finished.
	 */
	private ShareCallback callback;
	
	/**
	 * Runs on the main looper, so the send callbacks and perform methods can post from any thread
	 * and the toasts and activity changes still happen on the UI thread. Message codes: 0 success,
	 * 2 and 7 item unsupported (result 2, finish), 3 network error (result 2, activity stays
	 * open), 4 cancelled, 5 MV without hash, 6 text passed in msg.obj.
	 */
	Handler handler = new Handler(KGApplication.getContext().getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			// One intent carries the "type" extra for every result code set below.
			intent.putExtra("type", "03");
			switch (msg.what) {
			case 0:
				if(callback != null) {
					callback.onComplete();
				}
				ViperPointShareManager pointShareManager = ViperPointShareManager.getInstance();
				// The points toast and completeTask(4) happen only when the share-song-or-list
				// preference is on and tryAwardToday() returns false. Otherwise the plain success
				// toast is shown.
				if(AudioSettingsPreferences.getInstance().isShareSongOrList() && !pointShareManager.tryAwardToday()){
					ToastUtils.showToast(KGCommonApplication.getContext(), R.string.viper_point_add_by_share_success);
                    UserCenterManager.getInstance().completeTask(4);
                } else {
					ToastUtils.showToast(KGCommonApplication.getContext(), R.string.share_success);
				}
				activity.setResult(Activity.RESULT_OK, intent);
				ShareActivityHelper.finishShareActivity(activity);
				break;
			case 1:
				ToastUtils.showToast(KGCommonApplication.getContext(), "该歌曲暂不支持分享操作");
				break;
			case 2:
				ToastUtils.showToast(KGCommonApplication.getContext(), "该歌手暂不支持分享操作");
            	// Result code 2 is a custom code outside RESULT_OK and RESULT_CANCELED. The caller
            	// tells it apart through onActivityResult.
            	activity.setResult(2, intent);
            	ShareActivityHelper.finishShareActivity(activity);
            	break;
            case 3:
            	ToastUtils.showToast(KGCommonApplication.getContext(), "网络问题请稍后再试");
            	// Unlike codes 2 and 4, the network error leaves the activity open so the user can
            	// try again.
            	activity.setResult(2, intent);
				break;
			case 4:
            	ToastUtils.showToast(KGCommonApplication.getContext(), "取消分享");
            	activity.setResult(Activity.RESULT_CANCELED, intent);
            	ShareActivityHelper.finishShareActivity(activity);
            	break;
            case 5:
            	ToastUtils.showToast(KGCommonApplication.getContext(), "无法分享当前mv");
            	break;
            case 6:
            	// A null msg.obj shows no toast. The failure callbacks pass the share result's
            	// message here, and shareViaQq passes its install prompt.
            	String msgStr= (String) msg.obj;
            	if(msgStr!=null){
            		ToastUtils.showToast(KGCommonApplication.getContext(), msgStr);
            	}
            	break;
			case 7:
				// Same effect as code 2. None of the methods shown posts 7 or 1.
				ToastUtils.showToast(KGCommonApplication.getContext(), "该歌手暂不支持分享操作");
	        	activity.setResult(2, intent);
	        	ShareActivityHelper.finishShareActivity(activity);
				break;
			default:
				break;
			}
		}
	};

	public ShareDispatcher2(Activity activity) {
		this.activity = activity;
		// Resets the model. The other constructor instead sets a share path and does not reset.
		shareModel.reset();
	}
	
	public ShareDispatcher2(Activity activity, String safePath) {
		this.activity = activity;
		// The path given here is kept until performCustomShare replaces it with the custom
		// content's image path.
		shareModel.setSharePath(safePath);
	}

	/**
	 * 接收activity的结果，请在activity的onActivityResult回调时调用
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before any share has been sent are dropped, because `sharing` is
		// still false.
		if(shareModel != null) {
			if(sharing) {
				shareModel.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

    /**
     * 设置收集分享相关event的监听器
     * @param statsListener
     */
    public void setStatsListener(ShareApm statsListener) {
        this.statsListener = statsListener;
    }


	/**
	 * 分享一首歌
	 * 
	 * @param shareSong
	 *            分享的实体类
	 */
	public void shareSong(ShareSong shareSong) {
		this.shareSong = shareSong;
		startSongShare();
	}

	/**
	 * 分享mv
	 * 
	 * @param mv
	 */
	public void shareMv(MV mv) {
		this.shareMv = mv;
		logAndShareMv();
	}
	
	/**
	 * 分享一个列表
	 * 
	 * @param shareList
	 *            分享列表的实体类
	 */
	public void shareList(ShareList shareList) {
		this.shareList = shareList;
		startListShare();
	}
	
	public void shareListEntity(WxShareEntity wxEntity) {
		// An empty URL shows the "cannot share" toast and sends nothing. Otherwise the entity's
		// own title, content and image are sent without resolving a link first.
		String url = wxEntity.getShareUrl();
		if (TextUtils.isEmpty(url)) {
			com.zaltatro.common.utils.ToastUtils.showToast(KGCommonApplication.getContext(),R.string.share_pc_default_list_cannot_share);
		} else {
			sendQqShare(wxEntity.title, wxEntity.content, url, wxEntity.imageUrl);
			reportStats(false);
		}
	}

	/**
	 * 自定义分享
	 * @param shareCustomContent
	 */
	public void shareCustomContent(ShareCustomContent shareCustomContent) {
		this.customContent = shareCustomContent;
		startCustomShare();
	}

	/**
	 * 内部调用的分享歌曲内容
	 */
	public void startSongShare() {
		performSongShare();
	}
	
	public String buildSongShareUrl(ShareSong shareSong) {
		// Also stores the song in the field, because buildShareLink reads comment, mdli and
		// sourceTag from this.shareSong, not from its arguments.
		this.shareSong = shareSong;
		
		boolean shareWithImg = !TextUtils.isEmpty(this.shareSong.imageUrl);
		
		ShareSongInfo shareSongInfo = ShareHelper.buildSongShareContent(this.shareSong, false);
		
		ShareUrlResolver.ResolveResult result = buildShareLink(this.shareSong.hash, this.shareSong.songName, this.shareSong.albumName, this.shareSong.filePath, this.shareSong.songId, shareWithImg, this.shareSong.fmtTypeImg, this.shareSong.typeIndex, shareSongInfo.getExtra());
		// Maps the resolver code to a return value: 0 gives the URL, any positive code (for
		// example 2, no matching song) gives "", and a negative code gives null. Example: code 3
		// returns "".
		return result.code==0 ? result.url : result.code>0?"":null;
	}

	/**
	 * 分享歌曲到QQ
	 *
	 */
	private void performSongShare() {
		String songName = shareSong.songName;
		
		// Fills in a missing file path from the file database using fileId. A fileId of -1 means
		// there is nothing to look up, so the path stays empty.
		if (TextUtils.isEmpty(shareSong.filePath) && shareSong.fileId != -1) {
			String currentFilePath = FileDbHelper.getPathById(activity, shareSong.fileId);
			shareSong.filePath = currentFilePath;
		}

		boolean shareWithImg = !TextUtils.isEmpty(shareSong.imageUrl);
		
		ShareSongInfo shareSongInfo = ShareHelper.buildSongShareContent(this.shareSong, false);
		
		// buildShareLink may replace shareSong's hash, filePath, albumName and songName with a
		// matched local song. The avatar lookup below runs afterwards, so it uses the matched
		// hash.
		ShareUrlResolver.ResolveResult result = buildShareLink(shareSong.hash, shareSong.songName, shareSong.albumName, shareSong.filePath, shareSong.songId, shareWithImg, shareSong.fmtTypeImg, shareSong.typeIndex, shareSongInfo.getExtra());
		// Code 2 becomes the "unsupported" message and a "nosong" report, which closes the
		// activity. Any other non-zero code becomes the network message and an "other" report.
		// Both messages are posted with a one-second delay.
		if(result.code != 0) {
			if(result.code == 2) {
				handler.sendEmptyMessageDelayed(2, 1000);
				reportNoSong();
			} else {
				handler.sendEmptyMessageDelayed(3, 1000);
				reportOther();
			}
			return;
		}
		
		// An empty typeIndex becomes -1. Any other value must be numeric, or Integer.valueOf
		// throws NumberFormatException.
		int index = TextUtils.isEmpty(shareSong.typeIndex) ? -1 : Integer.valueOf(shareSong.typeIndex);
		String imgUrl = ShareAvatarHelper.getAvatarUrl(shareSong.hash, index, NetworkInfo.getNetworkType());
		if (DebugLog.enabled) DebugLog.log("zwk_share", "mShareSong.mFileName:" + imgUrl);
		// Looks for an image in this order: the avatar helper, then the avatar loader's lookup by
		// path and hash, then the song's own imageUrl, then the configured default image.
		if(TextUtils.isEmpty(imgUrl)){
			AvatarImageLoader loader = new AvatarImageLoader(activity);
			imgUrl = loader.queryAvatarInfo(shareSong.filePath, shareSong.hash, 0).getUrl();
			if (DebugLog.enabled) DebugLog.log("zlx_album", String.format("share img url %s", imgUrl));
			if(TextUtils.isEmpty(imgUrl)){
				imgUrl = shareSong.imageUrl;
			}
		}
		boolean isDefaultImg = false;
		// Only the configured default counts as a default image. That flag is passed on in the
		// stats report.
		if(TextUtils.isEmpty(imgUrl)){
			imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
			isDefaultImg = true;
		}
		String title = shareSongInfo.getTitle();
		String description = shareSongInfo.getDesc();
        // An empty description, or the bare app name, is replaced by the stock share description.
        if(TextUtils.isEmpty(description) || "Viper HiFi".equals(description)) {
            description = KGApplication.getContext().getString(R.string.viper_share_desc);
        }
		
		// Stats are ended before the QQ call, so endShare and the image flag are reported even if
		// the user cancels afterwards.
		reportStats(isDefaultImg);
		
		// A comment share uses the comment text as the body only when that text is non-empty.
		// Otherwise it falls back to the song's title and description.
		if(shareSong.commentShare&&!TextUtils.isEmpty(shareSong.commentText)){
			String commentShareTitle = KGApplication.getContext().getString(R.string.comment_share_text);
			sendQqShare(commentShareTitle, shareSong.commentText, result.url, imgUrl);
		}else{
			sendQqShare(title, description, result.url, imgUrl);
		}
				
		//hash是导入音乐的path
		KpiEntity shareKpiEntity = new KpiEntity();
		shareKpiEntity.setHash(shareSong.filePath);
		shareKpiEntity.setType(1);
		shareKpiEntity.setChannel(4);
		shareKpiEntity.setSongId(shareSong.hash);
		SingShareTask shareKpiEntityTask = new SingShareTask(activity, shareKpiEntity);
		StatisticsDispatcher.dispatch(shareKpiEntityTask);
		// The trace event records the channel name, item type 1 (song) and the song name. The file
		// path goes in as the page.
		TraceEvent traceEvent = new TraceEvent(shareSong.sourceTag, "QQ好友", 1, shareSong.songName);
		traceEvent.setPage(shareSong.filePath);
		traceEvent.setExtra(shareSong.extra);
		traceEvent.setPosition(shareSong.position);
		ShareTraceTask exposureTask = new ShareTraceTask(activity, traceEvent);
		BackgroundServiceUtil.trackTask(exposureTask);
	}

	/**
	 * 上报埋点信息
	 * @param isDefaultImg	是否是默认的图片/封面
	 */
	private void reportStats(boolean isDefaultImg) {
		// Does nothing without a listener. endShare is always called before reportShareFlag.
		if (statsListener != null) {
			statsListener.endShare();	// 上报分享结束
			statsListener.reportShareFlag(isDefaultImg);
		}
	}

	private void reportNoSong() {
		if (statsListener != null) statsListener.reportShareFailure("nosong");
	}
	
	private void reportOther() {
		if (statsListener != null) statsListener.reportShareFailure("other");
	}

	/**
	 * 内部调用的分享mv内容
	 * 
	 */
	public void logAndShareMv() {
		// The trace is sent before the hash check, so an MV without a hash is still traced as a
		// share attempt.
		TraceEvent event = new TraceEvent(shareMv.getSourceTag(), "QQ好友", 3, shareMv.getName());
		event.setPage(shareMv.getHash());
		event.setPosition(shareMv.getTraceInfo().getPosition());
		event.setRemark(shareMv.getMediaType() == 1 ? "短片" : "MV");
        ShareTraceTask task = new ShareTraceTask(activity, event);
		BackgroundServiceUtil.trackTask(task);
		// An empty hash posts message 5 and reports "nosong". No link is built and nothing is
		// sent.
		if (TextUtils.isEmpty(shareMv.getHash())) {
			if (DebugLog.enabled) DebugLog.log("share mv with null hash");
			handler.sendEmptyMessage(5);
			reportNoSong();
			return;
		}
		sendMvShare();
        // The click event is posted only after sendMvShare has handed the share to QQ.
        EventBus.getDefault().post("share_mv_click");
	}
	
	private void sendMvShare() {
		String title = "分享MV: " + shareMv.getArtist() + "-" + shareMv.getName();
		String url = "";
		// Builds the long MV link from a string resource that takes the hash as its argument.
		url += activity.getString(R.string.share_mv_link, shareMv.getHash());
		ShareFetcher shareFetcher = new ShareFetcher();
		ShareFetcher.FetchResult fetchResult = shareFetcher.fetch(url);
		// Result codes 1, 2 and 3 keep the long link. Any other code swaps in the fetched short
		// URL. Example: code 0 uses fetchResult.url.
		if(fetchResult.code!= 1 && fetchResult.code!= 3 && fetchResult.code!= 2) {
			url = fetchResult.url;
		}
		String imgUrl = DisplayUtils.getSizedImageUrl(activity, shareMv.getImageUrl(), 1, false);
		// Starts as true and becomes false only when a sized cover URL is found, so a missing
		// cover reports the default-image flag.
		boolean isDefaultImg = true;
		if(TextUtils.isEmpty(imgUrl)){
			imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
		} else {
			isDefaultImg = false;
		}

		reportStats(isDefaultImg);

		String desc = "来自VIPER HiFi的这支MV很赞哦！推荐给你，与我一起看吧！";
		sendQqShare(title, desc, url, imgUrl);
		KpiEntity shareKpiEntity = new KpiEntity();
		shareKpiEntity.setHash(shareMv.getHash());
		shareKpiEntity.setType(3);
		shareKpiEntity.setChannel(4);
		shareKpiEntity.setSongId(shareMv.getName());
		SingShareTask shareKpiEntityTask = new SingShareTask(activity, shareKpiEntity);
		StatisticsDispatcher.dispatch(shareKpiEntityTask);
	}

	/**
	 * 内部调用的分享歌曲列表内容
	 */
	public void startListShare() {
		performListShare();
	}

    /**
     * 分享播放队列
     * @param musicQueue
     */
	public void shareMusicQueue(MusicQueeuShareList musicQueue) {
		this.shareList = musicQueue;
		// Logged-in users see their nickname in the title. Otherwise a generic app-user label is
		// used.
		String title = (UserVipHelper.hasLoginUser() ? UserVipHelper.getNickname() : "VIPER HiFi用户") + "的《播放队列》";
		// The countersign result gives the share URL and the cover, whose size tag is stripped.
		TaskInfo taskInfo = new TaskInfo(1, 5, musicQueue.getIds(), TextHelper.nextId());
		taskInfo.setLabel(shareList.getName());
		CountersignResult result = CounterSignManager.getInstance().request(taskInfo);
		String url = result.getShareUrl();
		// The cover is stored back on the list, so the image check below reads the countersign
		// result's image, not the one passed in.
		this.shareList.setImageUrl(TextHelper.stripSizeTag(result.getImageUrl()));
		String imgUrl = "";
		if (TextUtils.isEmpty(shareList.getImageUrl())) {
			imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
		}else{
			imgUrl = shareList.getImageUrl();
		}
		String desc;
		// Calls getType().equals, so a null type would throw here. The type must be set on every
		// queue list.
		if(shareList.getType().equals("myplaylist")){
			desc = "我在VIPER HiFi常听的《播放队列》，你也来听听吧!";
		}else{
			String template = ConfigManager2.getInstance().getString(AppConfigKeys.listenTemplateparamSharesonglist);
	        desc = ShareTemplateFormatter.formatTemplate(template, shareList.getName(), "");
		}
		// This path sends directly. It makes no stats report, no KPI task and no trace, and it has
		// no empty-URL check.
		sendQqShare(title, desc, url, imgUrl);
	}
	
	/**
	 * A PC list to QQ: sharePcList with the list's id as its PC id and list id, its name in the
	 * title and its maker in the message. The cover is not used.
	 */
	public void sharePcPlaylist(Activity activity, String listId, String listName, String creator, String coverUrl, String channel) {
		sharePcList(activity, ShareRequest.parseId(listId), listId, listName, creator, channel);
	}

	public void sharePcList(Activity activity,int type,String token,String deviceName,String songListName,String deviceId){
		// deviceName is used in the title, and again with songListName in the message. An empty
		// songListName is shown as the default PC list name.
		String title = activity.getString(R.string.share_pc_default_title,deviceName);

        String url = null;
		ShareFetcher shareFetcher = new ShareFetcher();
		int net = NetworkInfo.getNetworkType();
		String url1 = ShareRequest.buildPcListUrl(type,deviceId,token);
		ShareFetcher.FetchResult fetchResult = null;
		// url stays null when the request cannot be built or fetchListShortUrl returns null. Either case
		// ends in the network toast after one second, with the activity left open.
		if (!TextUtils.isEmpty(url1) &&  (fetchResult = shareFetcher.fetchListShortUrl(url1)) != null) {
			url = fetchResult.url;
		}

		if(TextUtils.isEmpty(url)){
			handler.sendEmptyMessageDelayed(3, 1000);
		} else {
            String message = activity
                    .getString(
                            R.string.share_pc_default_message1,
                            deviceName,
                            (TextUtils.isEmpty(songListName) ? "PC默认列表": songListName));
			// PC list shares always use this fixed image.
			sendQqShare(title, message, url, "http://images.example/h5_pic/20170120104952266168.jpg");
		}
	}
	
	private void performListShare() {
		String title = shareList.getName();
		String desc = "";
		String imgUrl = "";
		String url = "";
		// Clears the list's note before anything is built. The local desc is only filled in after
		// the link is fetched.
		shareList.setNote(desc);
		ShareFetcher shareFetcher = new ShareFetcher();
		int net = NetworkInfo.getNetworkType(); 
		ShareFetcher.FetchResult fetchResult = null;
		// Chooses how the link is built. Special lists and plain lists are fetched through a
		// countersigned list URL; only the special branch includes sourceType. "myplaylist" first
		// checks access and then uses the short-URL fetch. Anything else (albums) is built from
		// the album URL.
		if(ShareHelper.isSpecial(shareList.getType())) {
			String url1=ShareRequest.buildListUrl("qq_client", shareList.getType(), shareList.getName(), shareList.getUserId(), shareList.getListId(), shareList.getSourceType());
			url1=CounterSignManager.appendCountersign(url1, shareList.getCountersign());
			fetchResult = shareFetcher.fetch(url1);
		} else if (ShareHelper.isNotAlbumOrSpecial(shareList.getType())) {
			if(shareList.getType().equals("myplaylist")){
				// For "myplaylist", the list is checked first (it may be private), and only 1
				// goes on to the signed request. Any other value shows the toast on the UI thread
				// and reports "other".
				if(shareFetcher.checkPlaylist(shareList.getListId(), shareList.getUserId(), shareList.getSourceType()) == 1) {
					String shareUrl =ShareRequest.buildListUrl("qq_client", shareList.getType(), shareList.getName(), shareList.getUserId(), shareList.getListId(), shareList.getSourceType());
					shareUrl=CounterSignManager.appendCountersign(shareUrl, shareList.getCountersign());
					fetchResult = shareFetcher.fetchListShortUrl(shareUrl);
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "网络错误，请重试", Toast.LENGTH_LONG).show();
						}
					});
					reportOther();
					return;
				}
			}else{
				String url1=ShareRequest.buildListUrl("qq_client", shareList.getType(), shareList.getName(), shareList.getUserId(), shareList.getListId());
				url1=CounterSignManager.appendCountersign(url1, shareList.getCountersign());
				fetchResult = shareFetcher.fetch(url1);
			}
		} else {
			// sourceType is passed twice, once in the place where the other branches pass the list
			// id.
			String url1=ShareRequest.buildAlbumUrl("qq_client", shareList.getSourceType(), shareList.getType(), shareList.getName(), shareList.getSourceType());
			url1=CounterSignManager.appendCountersign(url1, shareList.getCountersign());
			fetchResult = shareFetcher.fetch(url1);
		}
		// The URL is read before its emptiness check. The title and description below are built
		// even when the method later returns on an empty URL.
		url = fetchResult.url;
		boolean isDefaultImg = false;
		if (TextUtils.isEmpty(shareList.getImageUrl())) {
			imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
			isDefaultImg = true;
		}else{
			imgUrl = shareList.getImageUrl();
		}
		// A non-empty keyword replaces the usual recommendation with a "search this keyword in the
		// app" line. The same pattern repeats for playlists below.
		if("album".equals(shareList.getType())) {
			if(TextUtils.isEmpty(shareList.getKeyword())) {
				desc="发现一个很不错的专辑《"+shareList.getName()+"》，你也来听听吧！";
			}else {
				desc="VIPER HiFi搜索"+shareList.getKeyword()+"可接收此专辑";
			}
		} else if(shareList.getType().equals("myplaylist")){
			// sourceType 0 is the only case that puts the owner's nickname in the text. The two
			// built-in list names also change the title to include the nickname.
			if (shareList.getSourceType() == 0) {
				if (shareList.getName().equals("我喜欢")) {
					title = shareList.getNickname()+"喜欢的音乐";
				}else if(shareList.getName().equals("默认收藏")){
					title = shareList.getNickname()+"的"+shareList.getName();
				}
				if(TextUtils.isEmpty(shareList.getKeyword())) {
					desc="分享"+shareList.getNickname()+"的歌单《"+shareList.getName()+"》，你也来听听吧!";
				}else {
					desc="VIPER HiFi搜索"+shareList.getKeyword()+"可接收此来自"+shareList.getNickname()+"的歌单";
				}
			} else {
				if(TextUtils.isEmpty(shareList.getKeyword())) {
					desc="分享一个不错的歌单《"+shareList.getName()+"》，你也来听听吧!";
				}else {
					desc="VIPER HiFi搜索"+shareList.getKeyword()+"可接收此歌单";
				}
			}
		} else {
			// The keyword line is used only for "special" and "playlist" types. All other types,
			// and any empty keyword, use the configured song-list template.
			if(!TextUtils.isEmpty(shareList.getKeyword())&&(shareList.getType().equals("special")||shareList.getType().equals("playlist"))) {
				desc="VIPER HiFi搜索"+shareList.getKeyword()+"可接收此歌单";
			}else{
				String template = ConfigManager2.getInstance().getString(AppConfigKeys.listenTemplateparamSharesonglist);
		        desc = ShareTemplateFormatter.formatTemplate(template, shareList.getName(),"");
			}
		}

		// Same outcome as for songs: code 2 closes the activity with the unsupported message, and
		// anything else shows the delayed network message and leaves the activity open.
		if (TextUtils.isEmpty(url)) {
			if(fetchResult.code == 2) {
				handler.sendEmptyMessageDelayed(2, 1000);
				reportNoSong();
			} else {
				handler.sendEmptyMessageDelayed(3, 1000);
				reportOther();
			}
			return;
		}

		reportStats(isDefaultImg);

		sendQqShare(title, desc, url, imgUrl);

		KpiEntity shareKpiEntity = new KpiEntity();
		// KPI type is 4 for albums and 2 for every other list. The trace type below uses the same
		// mapping.
		boolean isAlbum = !"album".equals(shareList.getType()) ? false : true;
		if (isAlbum) {
			shareKpiEntity.setType(4);
		} else {
			shareKpiEntity.setType(2);
		}
		shareKpiEntity.setSource(shareList.getSourceType());
		shareKpiEntity.setChannel(4);
		shareKpiEntity.setSongId(shareList.getName());
		SingShareTask shareKpiEntityTask = new SingShareTask(activity, shareKpiEntity);
		StatisticsDispatcher.dispatch(shareKpiEntityTask);

		int type = 2;
		if ("album".equals(shareList.getType())) {
			type = 4;
		}
		TraceEvent traceEvent = new TraceEvent(shareList.getSource(), "QQ好友", type, shareList.getName());
		traceEvent.setExtra(shareList.getExtra());
		BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, traceEvent));
	
	}

	/**
	 * 分享榜单
	 * @param rankId		榜单ID 
	 * @param rankType		榜单类型
	 * @param rankName		用于生成分享链接的榜单名称
	 * @param rankContent	榜单简介
	 * @param rankImageUrl	榜单图片Url
	 * @param rankTitle		分享的标题
	 * @param rankIndex		榜单的第一首歌在榜单中位置
	 * @param topName		榜单最热的一首歌名
	 * 
	 */
	public void shareRank(String rankId, String rankType, String rankName, String rankContent, String rankImageUrl, String rankTitle, String rankIndex, String topName) {
		boolean isDefaultImg = false;
		// The rank link is built with the rank name, not the display title. The title is only used
		// for the share text.
		String musicUrl = ShareRequest.buildRankUrl("rank", rankId, rankType, rankName, "qq_client");
		if (DebugLog.enabled) DebugLog.log("zwk_share", "musicUrl url : "+musicUrl);
		ShareFetcher shareFetcher = new ShareFetcher();
		ShareFetcher.FetchResult fetchResult = shareFetcher.fetch(musicUrl);
		String shortUrl = fetchResult.url;
		if (DebugLog.enabled) DebugLog.log("zwk_share", "short url : "+shortUrl);
		String imgUrl = rankImageUrl;
		if (TextUtils.isEmpty(rankImageUrl)) {
			imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
			isDefaultImg = true;
		}
		if (DebugLog.enabled) DebugLog.log("zwk_share", "imageUrl url : "+imgUrl);
		// The default-image flag is worked out before this check but reported only on success.
		if (TextUtils.isEmpty(shortUrl)) {
			if(fetchResult.code == 2) {
				handler.sendEmptyMessageDelayed(2, 1000);
				reportNoSong();
			} else {
				handler.sendEmptyMessageDelayed(3, 1000);
				reportOther();
			}
			return;
		}
		String rankTop = "";
		
		if(!TextUtils.isEmpty(rankType) && (rankType.equals("2") || rankType.equals("1"))) {
			rankTitle += " 第"+rankIndex;
			rankTop += topName+" 勇夺桂冠！";
		} else {
			rankTop += "我正在听"+rankTitle+" 的歌曲（来自@VIPER_HiFi）,你也来听听吧！";
			
		}
		
		reportStats(isDefaultImg);
		
		sendQqShare(rankTitle, rankTop, shortUrl, imgUrl);
		
		KpiEntity shareKpiEntity = new KpiEntity();
		shareKpiEntity.setType(5);
		shareKpiEntity.setChannel(4);
		shareKpiEntity.setSongId(rankTitle);
		// An empty rankId is recorded as source -1. A non-numeric id makes Integer.valueOf throw
		// before the KPI is sent, which is after the share has already been handed to QQ.
		shareKpiEntity.setSource(TextUtils.isEmpty(rankId) ? -1 : Integer.valueOf(rankId));
		SingShareTask shareKpiEntityTask = new SingShareTask(activity, shareKpiEntity);
		StatisticsDispatcher.dispatch(shareKpiEntityTask);
	}

	/**
	 * 内部调用的自定义分享内容
	 */
	public void startCustomShare() {
		performCustomShare();
	}

	private void performCustomShare() {
		// Without custom content nothing happens. There is no toast and no stats call.
		if (customContent != null) {
			String title = customContent.getTitle();
			String shareUri = customContent.getUrl();
			String imgUrl = customContent.getImageUrl();
			if (TextUtils.isEmpty(imgUrl)) {
				imgUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenSharemoduleUrlDefaultimg);
			}
			String desc = customContent.getContent();
			// Replaces whatever path the constructor set, so each custom share carries its own
			// local image path in the model.
			shareModel.setSharePath(customContent.getImagePath());
			// The "share_kuqun" type is sent through the title variant, with that same string as
			// the app name. All other types use the plain send. A null share type would throw
			// here.
			if (customContent.getShareType().equals("share_kuqun")) {
				sendQqShareWithTitle(title, "share_kuqun", desc, shareUri, imgUrl);
			} else {
				sendQqShare(title, desc, shareUri, imgUrl);
			}
		}
	}

	/**
	 * 通过QQ分享一张图片，未安装QQ时给出提示
	 * @param shareImgUrl	图片
	 */
	public void shareViaQq(String shareImgUrl) {
        
		// Without QQ installed, the install prompt goes through message 6 and "other" is reported.
		// Nothing is sent.
		if(!ShareBaseModel.isAppInstalled(activity)) {
			Message msg = handler.obtainMessage(6, "请安装QQ客户端");
			handler.sendMessage(msg); 
			reportOther();
			return;
		}
		
		// Marks the model as sharing before the send. sendQqShare then also sets this object's own
		// `sharing` flag.
		shareModel.setSharing(true);
		
		reportStats(false);
		// Title, description and link are null. Only the image is given for this image-only share.
		this.sendQqShare(null, null, null, shareImgUrl);
	}
	
	/**
	 * 通过QQ分享网页
	 * @param title		标题
	 * @param desc		描述
	 * @param shareUri	跳转的URL
	 * @param imgPath	图片
	 */
	private void sendQqShare(String title, String desc, String shareUri, String imgPath) {
		// Set before the QQ call so that the activity result that comes back is forwarded.
		sharing = true;
		shareModel.shareToQq(activity, new com.zaltatro.common.share.model.ShareCallback() {
			@Override
			public void onFailure(ShareSuccess shareResult) {
				Message msg = new Message();
				msg.what = 6;
				msg.obj = shareResult.getMessage();
				handler.sendMessage(msg);	
				reportOther();
				ShareApmReporter.failedToStat("E5", 8, ShareApmReporter.TYPE_SECONDARY);
			}
			
			@Override
			public void onResult(ShareError shareError) {
				handler.sendEmptyMessage(0);
				if (statsListener != null) statsListener.reportShareSuccess();
				ShareApmReporter.successToGoOnTheWholeFlow();
			}

			@Override
			public void onCancel(ShareCancel shareCancel) {
				handler.sendEmptyMessage(4);
				if (statsListener != null) statsListener.reportShareFailure("userdrop");

				ShareApmReporter.failedToStat("E6", 8, ShareApmReporter.TYPE_PRIMARY);
				
			}
		}, title, desc, shareUri, imgPath);
	}

    /**
     * Same message flow as sendQqShare, but none of its callbacks report to statsListener.
     */
    private void sendQqShareWithTitle(String title, String appName, String desc, String shareUri, String imgPath) {
		sharing = true;
		shareModel.shareToQqWithTitle(activity, appName, new com.zaltatro.common.share.model.ShareCallback() {
			@Override
			public void onFailure(ShareSuccess shareResult) {
				Message msg = new Message();
                msg.what = 6;
                msg.obj = shareResult.getMessage();
                handler.sendMessage(msg);
                ShareApmReporter.failedToStat("E5", 8, ShareApmReporter.TYPE_SECONDARY);
			}

			@Override
			public void onResult(ShareError shareError) {
				handler.sendEmptyMessage(0);
				ShareApmReporter.successToGoOnTheWholeFlow();
			}

			@Override
			public void onCancel(ShareCancel shareCancel) {
				handler.sendEmptyMessage(4);
				ShareApmReporter.failedToStat("E6", 8, ShareApmReporter.TYPE_PRIMARY);
			}
		}, title, desc, shareUri, imgPath);
    }

	/**
	 * Builds the song link from a template with the escaped hash, file path, song id, the
	 * "qq_client" channel and the type. Optional parameters are appended, then the resolver is
	 * asked for a short URL. shareSong must already be set, because the comment, mdli and
	 * sourceTag fields are read from it.
	 */
	private ShareUrlResolver.ResolveResult buildShareLink(String hash, String songName, String albumName, String filePath, long songId, boolean loadImgByDefImg, int fmtypeimg,String type,String param) {
		StringBuilder u = new StringBuilder();
		u.append(activity.getString(R.string.share_weixin_link, UrlEncodeUtils.escapeUnicode(hash), filePath, songId,"qq_client",type));
		
		// fmtypeimg is added only when the song has its own image.
		if (loadImgByDefImg) {
			//传递当前分享图片类型
			u.append("&fmtypeimg="+fmtypeimg);
		}
		
		u.append(param);
		
		// Comment shares add the child and comment ids, so the link opens at that comment.
		if(shareSong.commentShare){
			u.append("&childrenid="+ shareSong.childrenId);
			u.append("&comment_id=" + shareSong.commentId);
		}
		
		// mdli is added only when it has a source and a non-negative value. An mdli of 0 is still
		// included.
		if (!TextUtils.isEmpty(shareSong.mdliSource) && shareSong.mdli >= 0) {
			u.append("&mdli=" + shareSong.mdli);
		}
		
		String url = u.toString();
		
		// 添加eq参数
		url = EQSettingFragment.appendEqParams(url, shareSong.sourceTag); 
		
		ShareUrlResolver resolver = new ShareUrlResolver();
		ShareUrlResolver.ResolveResult result = resolver.resolve(url, filePath);
		// 如果没有找到匹配歌曲，则尝试匹配一下
		if(result.code == 2) {
			LocalMusic localSong = null;
			LocalMusic song = new LocalMusic();
			song.setHash(hash);
			song.setFilePath(filePath);
			
			AlbumMatcher matcher = new AlbumMatcher();
			localSong = matcher.matchAlbum(song);
			if(!TextUtils.isEmpty(localSong.getFilePath())) {
				
				// The rebuilt link uses the matched song's duration where the song id was. It
				// leaves out the extra parameters, comment ids, mdli and EQ parameters that the
				// first link had.
				String u1 = activity.getString(R.string.share_weixin_link, UrlEncodeUtils.escapeUnicode(localSong.getHash()), localSong.getFilePath(), localSong.getDuration(),"qq_client", type);
				if (loadImgByDefImg) {
					u1 += "&fmtypeimg=" + fmtypeimg;
				}
				
				result = resolver.resolve(u1, localSong.getFilePath());
				// The shared song is overwritten only when the second resolve succeeds. This is
				// why performSongShare reads these fields only after this call.
				if(result.code == 0) {
					shareSong.filePath = localSong.getFilePath();
					shareSong.albumName = localSong.getAlbumName();
					shareSong.localId = localSong.getLocalId();
					shareSong.hash = localSong.getHash();
					String [] strings = BackgroundServiceUtil.getAllHosts(localSong.getHash());
					// The song name is taken from the second element of the array returned for the
					// matched hash.
					shareSong.songName = strings[1];
				}
				
			} else {
				// 如果没有找到对应的信息，通知本地歌曲信息发生变化
				Intent intent = new Intent("com.zaltatro.viper.action.local_audio_change");
				intent.putExtra("fileid", shareSong.fileId);
				intent.putExtra("hash", shareSong.filePath);
				BroadcastUtils.send(intent);
			}
		}
		return result;
	}

	/**
	 * Can be set at any time before a share finishes. The handler reads it only when message 0
	 * arrives.
	 */
	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}
}

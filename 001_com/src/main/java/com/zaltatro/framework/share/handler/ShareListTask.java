/*
 * Shares a song list or album to WeChat, Weibo, QQ, QZone, other apps, an in-app friend list and a
 * community page. Construction fills in a default nickname, creates a ShareStatHelper and sets a
 * share-song-or-list preference flag. interceptShare then starts a stat entity, which the WeChat,
 * QQ and QZone paths attach to their dispatchers. The WeChat, Weibo and other-apps paths also
 * queue a trace event naming the channel, with type 4 for albums and 2 otherwise. Each method ends
 * with the superclass step for its channel, except the community path when young mode is active.
 */
package com.zaltatro.framework.share.handler;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.userCenter.ShareFriendListFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.entity.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.List;

public class ShareListTask<T extends ShareList> extends BaseShareHandler<ShareList> {

	private ShareStatHelper statHelper;

	public ShareListTask(ShareList listData) {
		// Passes null attached data. getColorFilter runs in the delegated constructor and again
		// here, so the helper is replaced and the preference is set a second time.
		this(listData, null);
		getColorFilter();
	}

	public ShareListTask(ShareList listData, HashMap<String, Object> attachedData) {
		super(listData, attachedData);
		getColorFilter();
	}

	/**
	 * Replaces a nickname that is null, empty or whitespace-only with a fixed default. Non-empty
	 * names stay untrimmed in shareData, e.g. " Ann" remains " Ann".
	 */
	private void getColorFilter() {
		statHelper = new ShareStatHelper<ShareList>(shareData);
		String author = shareData.getNickname();
		if (!TextUtils.isEmpty(author)) author = author.trim();

		if (shareData != null && TextUtils.isEmpty(author)) {
			shareData.setNickname("蓝鲸用户");
		}

		// Sets the share-song-or-list preference to true each time a task is built.
		AudioSettingsPreferences.getInstance().setShareSongOrList(true);
	}
	
	@Override
	public boolean interceptShare(ShareItem sharItem) {
		statHelper.initStatEntity();
		return super.interceptShare(sharItem);
	}
	
	@Override
	protected boolean handleShare(boolean isFriend) {
		boolean sendToWx = !isFriend;
		// Trace type is 4 only when the list type is exactly "album", and 2 for any other value,
		// including null.
		int type = "album".equals(shareData.getType()) ? 4 : 2;
		// The channel label is one of two fixed strings chosen by sendToWx, i.e. by whether
		// isFriend is false.
		TraceEvent event = new TraceEvent(shareData.getSource(), sendToWx ? "微信朋友圈" : "微信好友",
				type, shareData.getName());
		event.setExtra(shareData.getExtra());

		BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, event));

		statHelper.applyWeixinStat(sendToWx, getWxApi());

		getWxApi().shareSongList(activity, sendToWx, shareData.getListId(), shareData.getType(), buildShareTitle(isFriend,shareData.getType(), shareData.getName()),
				shareData.getImageUrl(), shareData.getSubtitle(), shareData.getSourceType(), shareData.getPlaylistId(), shareData.getCount(),
				shareData.getNickname(),shareData.getShareText());
		return super.handleShare(isFriend);
	}

	/**
	 * Only the non-friend target can get a prefixed title. That needs a non-empty type and title
	 * and no custom share text; "album" then uses one string resource, while playlist, special and
	 * myplaylist use another. Every other case returns the title unchanged. For example, type
	 * "album", title "X" and empty share text give the album format applied to "X".
	 */
	private String buildShareTitle(boolean isFriend,String type,String title){
		if(isFriend){
			return title;
		}
		if(!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(title)){
			if(shareData==null||TextUtils.isEmpty(shareData.getShareText())){
				switch (type) {
					case "album":
						return KGApplication.getContext().getString(R.string.share_album_pre, title);
					case "playlist":
					case "special":
					case "myplaylist":
						return KGApplication.getContext().getString(R.string.share_song_list_pre, title);
					default:
						return title;
				}
			}else{
				return  title;
			}

		}else{
			return title;
		}
	}
	
	@Override
	public boolean shareToWeibo(ShareItem item) {
		int type = "album".equals(shareData.getType()) ? 4 : 2;
		TraceEvent event = new TraceEvent(shareData.getSource(), "新浪微博",
				type, shareData.getName());
		event.setExtra(shareData.getExtra());

		BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, event));

		getWeiboShare().shareList(getActivity(), shareData);
		return super.shareToWeibo(item);
	}

	@Override
	public boolean shareToQQ(ShareItem item) {
		statHelper.applyQqStat(getQqShare());

		getQqShare().shareList(shareData);
		return super.shareToQQ(item);
	}

	@Override
	public boolean shareToQZone(ShareItem item) {
		statHelper.applyQzoneStat(getQzoneShare());

		getQzoneShare().dispatchList(shareData);
		return super.shareToQZone(item);
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		int type = "album".equals(shareData.getType()) ? 4 : 2;
		TraceEvent event = new TraceEvent(shareData.getSource(),
				"其他", type, shareData.getName());
		event.setExtra(shareData.getExtra());

		BackgroundServiceUtil.trackTask(new ShareTraceTask(activity, event));
		ShareHelper.shareWithImage(getActivity(), shareData.getListId(), shareData.getType(),
				shareData.getName(), shareData.getImageUrl(), shareData.getSubtitle(),
				shareData.getSourceType(), shareData.getPlaylistId(), shareData.getCount(), shareData.getNickname());
		return super.shareToOther(item);
	}

	@Override
	public boolean shareViaType8(ShareItem item) {
		// The current login user id is stored in the list before the capability check, so the
		// bundle passed to the fragment carries it.
		String userId= String.valueOf(UserVipHelper.getLoginUserId());
		shareData.setUserId(userId);

		// When the list can be shared in-app, it goes as a Parcelable with the dispatcher's
		// shareType to the friend list fragment, and this screen is finished. The cast requires
		// the ShareList object to implement Parcelable.
		if (getWechatShare().canShare(shareData)) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("list", (Parcelable) shareData);
			bundle.putInt("shareType", getWechatShare().shareType);
			FragmentLauncher.startFragment(ShareFriendListFragment.class, bundle);
			finishOnUiThread();
		}
		return super.shareViaType8(item);
	}

	@Override
	protected List<ShareItem> getCurrentTheme() {
		// Asks buildShareItems for the items with true instead of taking the default superclass
		// list.
		return super.buildShareItems(true);
	}

	@Override
	public boolean shareToShequ(ShareItem item) {
		// In young mode, the dialog is shown on the UI thread and false is returned without
		// opening the page or calling the superclass step.
		if (YoungModeManager.isYoungModeActive()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					YoungModeManager.showDialogOfType(getContext(), 2);
				}
			});
			return false;
		}
		KugouWebUtils.openWebFragment("烧er社区", "https://m3ws.bluewhale.example/viperhifi/bbs/#/topic/create?from=ViperShare");
		return super.shareToShequ(item);
	}

}

/*
 * Shares a run-step entity's title and images to WeChat, Weibo, QQ, QZone and other apps, each
 * method ending with the superclass step for that channel. QZone is reached by opening a given
 * package directly. On failure an empty message 4 goes to the handler; on success the activity
 * finishes.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.framework.share.entity.StepShareEntity;
import com.zaltatro.framework.share.helper.ShareHelper;

import java.util.HashMap;

public class StepShareTask<T extends StepShareEntity>
		extends
			BaseShareHandler<StepShareEntity> {

	public StepShareTask(StepShareEntity shareData) {
		this(shareData, null);
	}

	public StepShareTask(StepShareEntity shareData, HashMap<String, Object> attachedData) {
		super(shareData, attachedData);
	}
	@Override
	protected boolean handleShare(boolean isFriend) {
		getWxApi().shareImage(shareData.title, activity, 
				shareData.images, !isFriend);
		return super.handleShare(isFriend);
	}
	
	@Override
	public boolean shareToWeibo(ShareItem item) {
		getWeiboShare().getShareModel().shareFile(shareData.title, shareData.imagePath);
		return super.shareToWeibo(item);
	}
	@Override
	public boolean shareToQQ(ShareItem item) {
		getQqShare().shareViaQq(shareData.title);
		return super.shareToQQ(item);
	}
	
	@Override
	public boolean shareToQZone(ShareItem item) {
		// shareImageToApp reports whether the target app could be opened, and the superclass QZone
		// step runs in both cases.
		if (!ShareHelper.shareImageToApp(activity, "com.qzone", "蓝鲸播放器", shareData.imagePath, shareData.title, "",true)) {
			// QZone could not be opened
			getHandler().sendEmptyMessage(4);
		} else {
			activity.finish();
		}
		return super.shareToQZone(item);
	}
	@Override
	public boolean shareToOther(ShareItem item) {
		ShareHelper.shareImageLocal(getActivity(), "这是来自蓝鲸播放器的跑步电台分享", "这是来自蓝鲸播放器的跑步电台分享",shareData.title, "http://www.bluewhale.example", true);
		return super.shareToOther(item);
	}
}

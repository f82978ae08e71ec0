/*
 * Shares a PC playlist described by a SharePCDList to WeChat, Weibo, QQ, QZone and other apps. The
 * constructor first fills in a default creator name, so every channel method afterwards reads the
 * same id, name, creator and cover URL from shareData. Each platform call is followed by the
 * superclass step for that channel, whose result is returned. The Weibo, QQ and QZone dispatchers
 * also receive a fixed tag naming the channel.
 */
package com.zaltatro.framework.share.handler;

import android.text.TextUtils;

import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.framework.share.entity.SharePCDList;
import com.zaltatro.framework.share.helper.ShareHelper;

import java.util.List;

public class PcdListShareTask<T extends SharePCDList> extends BaseShareHandler<SharePCDList> {

	public PcdListShareTask(SharePCDList pcdData) {
		super(pcdData);
		getColorFilter();
	}

	/**
	 * Replaces a creator name that is null, empty or only whitespace with a fixed default.
	 * Trimming touches only the local copy, so a name such as "Ann " is kept unchanged in
	 * shareData, while "  " becomes the default.
	 */
	private void getColorFilter() {
		String author = shareData.getCreatorName();
		if (!TextUtils.isEmpty(author)) author = author.trim();

		if (shareData != null && TextUtils.isEmpty(author)) {
			shareData.setCreatorName("蓝鲸用户");
		}
	}

	@Override
	public boolean interceptShare(ShareItem sharItem) {
		return super.interceptShare(sharItem);
	}

	@Override
	protected boolean handleShare(boolean isFriend) {
		// The WeChat call takes the inverse of isFriend as its flag.
		boolean toWx = !isFriend;

		getWxApi().sharePcPlaylist(activity, toWx, shareData.getListId(), shareData.getListName(), shareData.getCreatorName(),
				shareData.getCoverUrl());
		return super.handleShare(isFriend);
	}

	@Override
	public boolean shareToWeibo(ShareItem item) {
		getWeiboShare().sharePcPlaylist(activity, shareData.getListId(), shareData.getListName(), shareData.getCreatorName(),
				shareData.getCoverUrl(), "sina");
		return super.shareToWeibo(item);
	}

	@Override
	public boolean shareToQQ(ShareItem item) {
		getQqShare().sharePcPlaylist(activity, shareData.getListId(), shareData.getListName(), shareData.getCreatorName(),
				shareData.getCoverUrl(), "qq_client");
		return super.shareToQQ(item);
	}

	@Override
	public boolean shareToQZone(ShareItem item) {
		getQzoneShare().sharePcPlaylist(activity, shareData.getListId(), shareData.getListName(), shareData.getCreatorName(),
				shareData.getCoverUrl(), "qzone");
		return super.shareToQZone(item);
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		ShareHelper.shareSongPcList(activity, shareData.getListId(), shareData.getListName(), shareData.getCreatorName(), shareData.getCoverUrl());
		return super.shareToOther(item);
	}

	@Override
	protected List<ShareItem> getCurrentTheme() {
		return super.getCurrentTheme();
	}

}

/*
 * Shares a local file at filePath by overriding the base handler's per-channel methods. Each share
 * override passes the path, or a copy of it, to that channel's dispatcher or API and then returns
 * the base implementation's result. When linkUrl is non-empty, an extra copy-link item of type 12
 * is added to the share menu. Clicking that item puts linkUrl on the clipboard, shows a toast and
 * finishes on the UI thread instead of reaching the base click handling.
 */
package com.zaltatro.framework.share.handler;

import android.content.ClipboardManager;
import android.content.Context;

import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.framework.share.dispatch.ShareDispatcher2;
import com.zaltatro.framework.share.dispatch.ShareDispatcher4;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.ClipboardMonitor;

import java.io.File;
import java.util.List;

/**
 * file 本地文件分享
 * 
 */
public class FileShareHandler<T extends ShareCustomContent> extends BaseShareHandler<ShareCustomContent> {
	
	private String filePath = "";
	private String linkUrl;
	public FileShareHandler(ShareCustomContent data, String filePath, boolean share2Sticker, WebUrlUtils web, String linkUrl) {
		super(data);
		this.filePath = filePath;
		this.linkUrl = linkUrl;
	}
	
	@Override
	public boolean shareToWeibo(ShareItem shareItem) {
		ShareDispatcher4 weiboShare = getWeiboShare();
		// The destination is the app's external files directory plus the source file's name. For
		// example, a filePath ending in photo.jpg becomes that directory followed by the separator
		// and photo.jpg.
		String file = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + new File(filePath).getName();
		
		// 复制成功时使用复制后的文件，否则使用原文件
		String input = filePath;
		if(!FileUtils.copyFile(input, file)){
			input = filePath;
		}else{
			input = file;
		}
		// The Weibo text is the content and the URL joined by a single space. The input is either
		// the copied path or the original path.
		weiboShare.getShareModel().setContent(input, ((ShareCustomContent)shareData).getContent() + " " + ((ShareCustomContent)shareData).getUrl());
		return super.shareToWeibo(shareItem);
	}
	
	
	/* (non-Javadoc)
	 * @see com.zaltatro.framework.share.handler.BaseShareHandler#shareToQQ(com.zaltatro.common.share.adapter.ShareItem)
	 */
	@Override
	public boolean shareToQQ(ShareItem shareItem) {
		ShareDispatcher2 qqShare = getQqShare();
		qqShare.shareViaQq(filePath);
		return super.shareToQQ(shareItem);
	}


	@Override
	public boolean shareToQZone(ShareItem shareItem) {
		getQzoneShare().shareLink(null, filePath);
		return super.shareToQZone(shareItem);
	}
	
	@Override
	public ShareDispatcher2 getQqShare() {
		// The QQ dispatcher is keyed by the app's package name plus a fixed suffix. For example,
		// package com.example.app gives com.example.app.file.path.share.
		return getShareHelper().createDispatcher(getContext().getPackageName()+".file.path.share");
	}
	
	@Override
	protected boolean handleShare(boolean isWX) {
		// The last argument is !isWX: the timeline flag, true only on the non-WX (timeline) path.
		getWxApi().shareImageWithTitle(filePath, activity, ((ShareCustomContent)shareData).getTitle(), null, !isWX);
		return super.handleShare(isWX);
	}
	
	@Override
	public boolean shareToOther(ShareItem shareItem) {
		ShareHelper.shareImageLocal(activity,((ShareCustomContent)shareData).getTitle() , ((ShareCustomContent)shareData).getContent(),filePath, ((ShareCustomContent)shareData).getUrl(),false);
		return super.shareToOther(shareItem);
	}
	
		@Override
		protected List<ShareItem> getCurrentTheme() {
			List<ShareItem> currentTheme = super.getCurrentTheme();
			// Item type 12 is appended only when linkUrl is non-empty. onShareItemClick relies on
			// the same type value to catch clicks on it.
			if(!StringUtils.isEmpty(linkUrl)){
				currentTheme.add(new ShareItem(R.drawable.comm_share_logo_link, "复制链接", 12));
			}
			return currentTheme;
		}
		

		@Override
		protected boolean onShareItemClick(ShareItem item) {
			if(item.getType() == 12){
				// The empty check still guards the copy. A null or empty linkUrl shows the failure
				// toast instead of writing to the clipboard.
				if(!StringUtils.isEmpty(linkUrl)) {
				ClipboardManager clipboard=(ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipboardMonitor.setText(clipboard,linkUrl);
				ToastUtils.show(getContext(), "复制链接成功");
				} else {
					ToastUtils.show(getContext(), "复制链接失败");
				}
				
				// The activity finishes whether or not the copy succeeded. Returning true marks
				// the click as handled, so type 12 never reaches the base handler.
				finishOnUiThread();
				
				return true;
			} 
			
			return super.onShareItemClick(item);
		}
}

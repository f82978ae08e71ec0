/*
 * Shares one local file to several channels, using the path given at construction and the title,
 * text and link of the custom content held by the superclass. Weibo gets the file plus the content
 * text and URL. QQ and QZone get the raw path, the channel hook passes it as an image with a
 * flipped friend flag, and other apps get a local image share. When needsPrepare is set, the web
 * loader's readiness decides whether the Weibo share also runs the superclass step.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.framework.share.dispatch.ShareDispatcher2;
import com.zaltatro.framework.share.dispatch.ShareDispatcher4;
import com.zaltatro.framework.share.helper.ShareHelper;

import java.io.File;

public class FileShareTask extends CustomContentShareHandler2 {

	/**
	 * Path of the file to share; the only constructor overwrites this default, so every share
	 * method reads the path the caller passed.
	 */
	private String filePath = "";
	protected boolean needsPrepare = false;
	protected WebUrlUtils webLoader;

	public FileShareTask(int openId, ShareCustomContent shareContent, String filePath,
			boolean needsPrepare, WebUrlUtils webLoader) {
		super(openId, shareContent);

		this.filePath = filePath;
		this.needsPrepare = needsPrepare;
		this.webLoader = webLoader;
	}

	/** The web page the share came from when it must be prepared first (needsPrepare); else null. */
	protected WebUrlUtils getLoader() {
		// Yields the loader only while needsPrepare is true, so a caller that tests for null
		// treats an unprepared share as having no loader.
		return needsPrepare ? webLoader : null;
	}

	@Override
	public boolean shareToWeibo(final ShareItem item) {
		if (needsPrepare && webLoader != null) {
			getLoader();
		}
		final ShareDispatcher4 getWeiboShare = getBackgroundDrawable();
		// The copy target keeps the source file's name but lives in the app's external files
		// directory.
		String destfile = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator
				+ new File(filePath).getName();
		// share the copy in the external files dir when copying succeeds
		String sendPath = filePath;
		if (FileUtils.copyFile(filePath, destfile)) {
			sendPath = destfile;
		}

		getWeiboShare.getShareModel().shareFile(sendPath,
				shareContent.getContent() + " " + shareContent.getUrl());
		// Runs the superclass Weibo step when there is no loader or the loader reports ready;
		// otherwise returns true without it.
		if (getLoader() == null || getLoader().isReady()) {
			return super.shareToWeibo(item);
		}
		return true;
	}

	@Override
	public boolean shareToQQ(ShareItem item) {
		getQqShare().shareViaQq(filePath);
		return false;
	}

	@Override
	public boolean shareToQZone(ShareItem item) {
		getQzoneShare().shareLink(null, filePath);
		return false;
	}

	@Override
	protected boolean shareWithChannel(ShareItem item, boolean isFriend) {
		// isFriend is inverted before it reaches the image share, so the friend case passes false
		// and the other case true.
		getTextColor().shareImageWithTitle(filePath, getActivity(), null, null, !isFriend);
		return true;
	}

	@Override
	public ShareDispatcher2 getQqShare() {
		// The dispatcher is keyed by the app's package name plus a fixed suffix.
		return getColorFilter().createDispatcher(
				getContext().getPackageName() + ".file.path.share");
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		ShareHelper.shareImageLocal(activity, shareContent.getTitle(),
				shareContent.getContent(), filePath, shareContent.getUrl(),false);
		return true;
	}
}

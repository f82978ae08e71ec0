/*
 * Finds avatar images for sharing. Remote URLs come from AvatarUrlBuilder with the {size}
 * placeholder set to 120. getCachedAvatarPath prefers a file already in the avatar cache and
 * downloads the image to a fixed share cache path only when no cached file is listed.
 */
package com.zaltatro.framework.share.helper;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.AvatarFileFilter;
import com.zaltatro.framework.avatar.protocol.AvatarUrlBuilder;

import java.io.File;

/**
 * 分享头像辅助类
 */
public class ShareAvatarHelper {

	/**
	 * The saved singer avatar of the song named displayName (AvatarPathUtils.getSingerAvatarPath);
	 * the song id and the request tag only name the request.
	 */
	public static String getSingerAvatarPath(String displayName, int songId, Object tag) {
		return com.zaltatro.framework.avatar.util.AvatarPathUtils.getSingerAvatarPath(displayName);
	}

	/**
	 * 根据用户信息获取头像预览URL
	 */
	public static String getAvatarUrl(String userpic, int rank, int type) {
		String url = new AvatarUrlBuilder(KGApplication.getContext(), userpic, rank).getUrl(type);
		// 替换占位符
		url = (url != null && url.contains("{size}")) ? url.replace("{size}", "120") : url;
		return url;
	}

	/*
	 * 先查找本地有没有头像缓存
	 */
	public static String getCachedAvatarPath(String userpic, int rank, int type) {
		AvatarUrlBuilder urlBuilder = new AvatarUrlBuilder(KGApplication.getContext(), userpic, rank);
		String url = urlBuilder.getUrl(type);
		// The saved path and type are read from the same builder after getUrl; an empty saved path
		// ends the lookup with "" before any download is tried.
		String userPicSavedPath = urlBuilder.getSavedPath();
		String imageType = String.valueOf(urlBuilder.getType());
		if (TextUtils.isEmpty(userPicSavedPath)) {
			return "";
		}
		userPicSavedPath = FileUtils.getFileName(userPicSavedPath);
		String albumPath = CommonConstants.AVATAR_CACHE_DIR + userPicSavedPath;
		if (DebugLog.enabled) {
			DebugLog.log("zlx_album", "for each albumPath: " + albumPath);
		}
		// Cached files are matched by extension against the builder's type, and when none matches,
		// the first listed file is returned anyway.
		File[]  listFiles = FileUtils.listFilesWithFilter(albumPath, new AvatarFileFilter());
		if (listFiles != null && listFiles.length > 0) {
			for (File file : listFiles) {
				String imageTypeTemp = FileUtils.getFileType(file.getName());//类型
			    if(imageTypeTemp!=null && imageTypeTemp.equals(imageType)){
			    	return file.getAbsolutePath();
			    }
			}
			return listFiles[0].getAbsolutePath();
		} else {
			 //获取网络图片路径
			// 替换占位符
			url = (url != null && url.contains("{size}")) ? url.replace("{size}", "120") : url;
			
			// Every download uses this one target path; "" is returned when fetchBitmap gives no
			// bitmap.
			String targetPath = CommonConstants.IMAGE_CACHE_DIR + "share";// 网络图片下载到本地的路径
			if (ImageLoader.fetchBitmap(url, targetPath) != null) {// 下载图片
				if (DebugLog.enabled) {
					DebugLog.log("zwk_share", "bitmap！= null");
				}
				return targetPath;
			} else {
				if (DebugLog.enabled) {
					DebugLog.log("zwk_share", "bitmap == null");
				}
				return "";
			}
		}
	}
}

/*
 * Uploads a local avatar image, sets the returned file name as the logged-in user's picture
 * through a profile update, and on success stores the derived avatar URL and copies the source
 * file into the image cache under that URL. resolveAvatarInfo does the upload and records the
 * source path in a field that uploadAvatar later reads, so they are meant to run in that order on
 * one instance, as the updateAvatar overloads do. The privacy flag is instance state too.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.entity.AvatarUploadResult;
import com.zaltatro.common.useraccount.entity.ImageUploadResult;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.utils.ErrorMessageUtil;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.FileUtils;

public class AvatarUpdater {
	/**
	 * Once updateAvatarPrivate sets this, it stays set for every later profile update made through
	 * this instance.
	 */
	private boolean isPrivate = false;

	/**
	 * Null until resolveAvatarInfo runs; in that case uploadAvatar copies the
	 * CameraUtils.avatarPath file instead.
	 */
	private String avatarSourcePath = null;

	public AvatarUploadResult updateAvatarPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
		// An empty path makes resolveAvatarInfo fall back to CameraUtils.avatarPath.
		return updateAvatar("");
	}

	public AvatarUploadResult updateAvatar() {
		return updateAvatar("");
	}

	public AvatarUploadResult updateAvatar(String avatarFilePath) {
		return updateAvatar(avatarFilePath, false);
	}

	public AvatarUploadResult updateAvatar(String avatarFilePath, boolean isPretty) {
		final ImageUploadResult avatarInfo = resolveAvatarInfo(avatarFilePath);
		return uploadAvatar(avatarInfo, isPretty);
	}

	public ImageUploadResult resolveAvatarInfo(String avatarFilePath) {
		if (TextUtils.isEmpty(avatarFilePath)) {
			avatarFilePath = CameraUtils.avatarPath;
		}
		avatarSourcePath = avatarFilePath;
		final UploadUserImageProtocol protocol = new UploadUserImageProtocol();
		return protocol.upload(avatarFilePath);
	}

	/**
	 * Returns (false, "") when the upload result is missing, failed or has no file name, and
	 * (false, message) when the profile update fails. It returns (true, null) only after the
	 * update succeeds and the local caches are written.
	 */
	public AvatarUploadResult uploadAvatar(ImageUploadResult avatarInfo, boolean isPretty) {
		boolean isSuccess = false;
		String code = "";
		if (avatarInfo != null && avatarInfo.isSuccess()
				&& !TextUtils.isEmpty(avatarInfo.getFileName())) {
			final UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
			final UpdateUserInfo uui = new UpdateUserInfo();
			// The URL is derived from the uploaded file name before the update, so the saved user
			// image and the cache path use the same key.
			final String avatarUrl = buildAvatarUrl(avatarInfo.getFileName());
			uui.setPic(avatarInfo.getFileName());
			uui.setPrivate(isPrivate);
			final UpdateUserInfoProtocol.UpdateResponse ur = protocol.updateProfile(UserVipHelper.getLoginUserId()
					+ "", uui);
			if (ur.isSuccess()) {
				LoginHelper.getInstance().saveUserImg(avatarUrl);
				// keep the local image as the cached file for the new avatar url
				FileUtils.copyFile(avatarSourcePath != null ? avatarSourcePath : CameraUtils.avatarPath,
						CommonSettingPrefs.getInstance().buildImageSavePath(avatarUrl));
				CommonSettingPrefs.getInstance().cacheUserImage(avatarUrl);
				if (isPretty) {
					CommonSettingPrefs.getInstance().setUserAvatarUrl(UserVipHelper.getLoginUserId() + "", avatarUrl);
				}
				return new AvatarUploadResult(true, null);
			} else {
				code = ErrorMessageUtil.getMessage(ur.errorCode,
						ur.error);
				return new AvatarUploadResult(isSuccess, code);
			}
		}
		return new AvatarUploadResult(isSuccess, code);
	}

	/**
	 * 合成头像URl
	 */
	public String buildAvatarUrl(String photoName) {
		// A null or empty name is returned unchanged; otherwise photoName is appended to a fixed
		// CDN folder prefix.
		if (TextUtils.isEmpty(photoName)) {
			return photoName;
		}
		String bigAvatarUrl = "http://c1.imgcdn.example/v2/kugouicon/" + photoName;
		return bigAvatarUrl;
	}
}

package com.zaltatro.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.apm.lifecycle.ApmStateTracker;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.login.AvatarUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Avatar and photo helpers. The camera is started with request code 12, the album with 11; the
 * callers start the crop screen themselves with 13.
 */
public class CameraUtils {
	public static final int REQUEST_ALBUM = 11;
	public static final int REQUEST_CAMERA = 12;

	public static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** Directory of the avatar images, ending with a separator. */
	public static final String IMAGE_DIR = CommonConstants.AVATAR_DIR;
	/** The cropped avatar that is saved and uploaded. */
	public static final String avatarPath = IMAGE_DIR + "avatar_temp.jpg";
	/** Where the camera writes its photo. */
	public static final String capturePath = IMAGE_DIR + "camera_temp.jpg";

	/** Set when the camera is started, cleared by the caller once the photo goes to cropping. */
	public static boolean photoTaken = false;

	public static Intent createIntent(Context context, Class<?> cls) {
		return new Intent(context, cls);
	}

	private static Intent cameraIntent() {
		FileUtils.createDirectory(IMAGE_DIR);
		FileUtils.deleteFile(capturePath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
		photoTaken = true;
		return intent;
	}

	private static Intent albumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	public static void takePhoto(Activity activity) {
		activity.startActivityForResult(cameraIntent(), REQUEST_CAMERA);
	}

	public static void takePhoto(Fragment fragment) {
		fragment.startActivityForResult(cameraIntent(), REQUEST_CAMERA);
	}

	/** The crop sizes stay with the fragment, which reads them back when the photo is cropped. */
	public static void takePhoto(Fragment fragment, int[] sizes) {
		Object host = fragment;
		if (host instanceof DelegateFragment) {
			((DelegateFragment) host).setExtraParams(sizes);
		}
		takePhoto(fragment);
	}

	public static void openAlbum(Activity activity) {
		activity.startActivityForResult(albumIntent(), REQUEST_ALBUM);
	}

	public static void openAlbum(Fragment fragment) {
		fragment.startActivityForResult(albumIntent(), REQUEST_ALBUM);
	}

	/** Fetches the head image at url into IMAGE_DIR; returns the file or null. */
	private static String download(String url, boolean force) {
		String path = CommonSettingPrefs.getInstance().buildImageSavePath(url);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		if (!force && FileUtils.isFileExist(path)) {
			return path;
		}
		FileUtils.createDirectory(IMAGE_DIR);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(path);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return path;
		} catch (Exception e) {
			FileUtils.deleteFile(path);
			if (DebugLog.isDebug) {
				DebugLog.printException(e);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Fetches a third-party head image in the background and, when upload is set, makes it the
	 * user's avatar.
	 */
	public static void updateHeadImage(Activity activity, final String url, final boolean upload) {
		TaskExecutor.runInBackground(new Runnable() {
			@Override
			public void run() {
				String path = download(url, true);
				if (path != null && upload && FileUtils.copyFile(path, avatarPath)) {
					new AvatarUpdater().updateAvatar(avatarPath);
				}
			}
		});
	}

	/**
	 * Starts loading the avatar at url into its file; the tracker is finished and flushed when
	 * the load ends. Returns false when there is nothing to load.
	 */
	public static boolean loadAvatarImage(Context context, final String url, final boolean force,
			final ApmStateTracker tracker) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(CommonSettingPrefs.getInstance().buildImageSavePath(url))) {
			return false;
		}
		TaskExecutor.runInBackground(new Runnable() {
			@Override
			public void run() {
				String path = download(url, force);
				if (tracker != null) {
					if (path != null) {
						tracker.reportFinish();
					}
					tracker.flush();
				}
			}
		});
		return true;
	}
}

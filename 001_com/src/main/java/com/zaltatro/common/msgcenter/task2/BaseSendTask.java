/*
 * Runs one message send as a Runnable: an optional file upload, then a subclass's buildMessage
 * request, then the onSuccess or onFail callback. When upload is needed, the local file path is
 * read from the message JSON, the image may be converted or compressed into a temporary JPEG, the
 * file is uploaded, and the returned URL replaces the path in the JSON sent on. After a successful
 * send, the message type is copied from the returned message JSON, and the local path is put back
 * into that stored message.
 */
package com.zaltatro.common.msgcenter.task2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.image.send.ImageSizeUtil;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.msgcenter.api.KuqunFileUploader;
import com.zaltatro.common.msgcenter.entity.GroupSendResult;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.ResponseEntity;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSendTask implements Runnable {
	/**
	 * Updated by uploadAndBuild once the upload URL is added, so buildMessage must read it through
	 * getJson only after the upload step.
	 */
	private String json;
	private boolean needUpload;
	protected String getJson() {
		return json;
	}

	public BaseSendTask(String json, boolean needUpload) {
		this.json = json;
		this.needUpload = needUpload;
	}

	/**
	 * Returns null when upload is needed but yields no URL; otherwise returns whatever
	 * buildMessage returns.
	 */
	private GroupSendResult uploadAndBuild() {
		String locPath = null;
		String picUrl = null;
		if (needUpload) {
			try {
				JSONObject json = new JSONObject(this.json);
				// optString gives an empty string for a missing key, so the top-level key falls
				// back to the data object below.
				locPath = json.optString("locPath");
				final boolean isOriginal = json.optBoolean("isOriginal");
				boolean isDataPath = false;
				if (!TextUtils.isEmpty(locPath)) {
					// The local path is removed from the JSON sent to the server and restored on
					// the returned message afterwards.
					json.remove("locPath");
				} else {
					// locPath 也可能包装在 data 里面
					JSONObject dataJson = json.optJSONObject("data");
					if (dataJson != null) {
						locPath = dataJson.optString("locPath");
						if (!TextUtils.isEmpty(locPath)) {
							dataJson.remove("locPath");
							isDataPath = true;
						}
					}
				}

				if (locPath != null && new FileHelper2(locPath).exists()) {

					boolean needDeleteFile = false;
					boolean isSupport = ImageSizeUtil.isSupportedFormat(locPath);

					String filePath = locPath;
					// Unsupported formats skip conversion and compression and are uploaded as they
					// are.
					if (isSupport) {
						// Checked first, so an original PNG or BMP is converted to JPEG and never
						// compressed.
						if (isConvertible(isOriginal, filePath)) {
							filePath = rewriteAsJpeg(filePath);
							// 格式转换之后，大小字段需要重新赋值
							if (filePath != null) {
								json.remove("originalSize");
								json.put("originalSize",
										getFileSize(filePath));
							}

						} else if (shouldCompress(isOriginal, filePath)) {
							filePath = compressImage(filePath);
						}
						// A temporary file exists only when conversion or compression gave a new
						// path; the user's own file is never marked for deletion.
						needDeleteFile = (filePath != null && !filePath
								.equals(locPath));
						// 转换或压缩失败时上传原文件
						if (!needDeleteFile) {
							filePath = locPath;
						}
					}

					KuqunFileUploader uploader = new KuqunFileUploader(60000,
							30000);
					ResponseEntity responseEntity = uploader
							.uploadFile(filePath);
					if (responseEntity != null && responseEntity.isSuccess()) {
						picUrl = responseEntity.getData().getFileUrl();
						if (DebugLog.isDebug)
						DebugLog
								.log("BLUE", "BaseSendTask: upload file suc, " + picUrl);
					} else {
						if (DebugLog.isDebug)
							DebugLog.log("BLUE", "BaseSendTask: upload file failed");
					}

					// Deletes the temporary file whether the upload succeeded or not.
					if (needDeleteFile) {
						FileUtils.deleteFile(filePath);
					}
				}

				if (picUrl == null) {
					// 上传失败是直接返回
					return null;
				}

				// The URL goes into the same object the path came from: the data object or the top
				// level.
				if (isDataPath) {
					JSONObject dataJson = json.getJSONObject("data");
					if (dataJson != null)
						dataJson.put("url", picUrl);
				} else
					json.put("url", picUrl);
				this.json = json.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Also covers a JSON error thrown before a URL was obtained.
		if (needUpload && picUrl == null) {
			return null;
		}

		GroupSendResult result = buildMessage();
		if (result != null && result.isSuccess() && result.msgEntity != null) {
			try {
				String jsonString = result.msgEntity.message;
				JSONObject json = new JSONObject(jsonString);
				// Copies the message type from the returned message JSON onto the entity, and onto
				// the group entity if present.
				result.msgEntity.msgtype = json.getInt("msgtype");
				if (result.groupEntity != null) {
					result.groupEntity.msgtype = result.msgEntity.msgtype;
				}

				if (needUpload && picUrl != null) {
					json.put("locPath", locPath);
					result.msgEntity.message = json.toString();
					if (result.groupEntity != null) {
						result.groupEntity.message = result.msgEntity.message;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public final void run() {
		GroupSendResult result = uploadAndBuild();
		// A null result is reported as code 0 and an empty message.
		if (result == null || !result.isSuccess() || result.msgEntity == null) {
			onFail(result == null ? 0 : result.errorCode,
					result == null ? "" : result.errorMsg);
		} else {
			// Send state 2 is set on the entity before onSuccess receives it.
			result.msgEntity.sendState = 2;
			onSuccess(result.msgEntity, result.errorCode);
			if (result.groupEntity != null) {
				result.groupEntity.sendState = 2;
				onSendUpdated(result.groupEntity);
			}
		}
	}

	/**
	 * Called only when the result also carries a group entity; does nothing unless overridden.
	 */
	public void onSendUpdated(MsgEntity entity) {
	}

	public abstract GroupSendResult buildMessage();

	public abstract void onSuccess(MsgEntity entity, int code);

	public abstract void onFail(int code, String errorMessage);

	/**
	 * Named by the current millisecond; saveBitmap deletes any file already at the path before
	 * writing.
	 */
	private String newImagePath() {
		return CommonConstants.IMAGE_TEMP_DIR + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * A GIF is compressed only at 1 MB or more, whatever isOriginal is: a 2 MB GIF is compressed
	 * and a 500 KB one is not. Other formats are compressed only when not sending the original.
	 */
	private boolean shouldCompress(boolean isOriginal, String filePath) {
		if (isGif(filePath)) { // gif图片大于等于1M时需要压缩
			return getFileSize(filePath) >= 1024 * 1024;
		}
		return !isOriginal;
	}

	private boolean isGif(String filePath) {
		return (filePath != null && filePath.toLowerCase().trim().endsWith(
				".gif"));
	}

	private boolean isConvertible(boolean isOriginal, String filePath) {
		return isOriginal
				&& (filePath != null && (filePath.toLowerCase().trim()
						.endsWith(".png") || filePath.toLowerCase().trim()
						.endsWith(".bmp")));
	}

	/**
	 * Quality 100 JPEG; returns null if decoding or saving fails.
	 */
	private String rewriteAsJpeg(String filePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap != null) {
			int size = 100;
			String newPath = newImagePath();
			if (saveBitmap(bitmap, newPath, size)) {
				return newPath;
			}
		}
		return null;
	}

	/**
	 * First decodes scaled by BitmapUtils3 with 800 and saves at quality 70; if that file is under
	 * 1 MB it is used. Otherwise, say a 1.5 MB result, the bitmap is reduced by compressToSize
	 * with 1024.0 and saved again over the same path.
	 */
	private String compressImage(String filePath) {
		Bitmap bitmap = BitmapUtils3.decodeScaledBitmap(
				filePath, 800);
		String newPath = null;

		if (bitmap != null) {
			int quality = 70;

			newPath = newImagePath();
			boolean isSuc = saveBitmap(bitmap, newPath, quality);

			if (DebugLog.isDebug)
				DebugLog.trace("BLUE", "BaseSendTask: image file size max width"
					+ getFileSize(newPath));

			if (isSuc && getFileSize(newPath) < 1024 * 1024) {
				return newPath;
			}

			bitmap = BitmapUtils3.compressToSize(bitmap, 1024.0);
			boolean result = saveBitmap(bitmap, newPath, quality);

			if (DebugLog.isDebug)
				DebugLog.trace("BLUE", "BaseSendTask: image file size max size"
					+ getFileSize(newPath));

			if (!result) {
				return null;
			}

			return newPath;
		}
		return null;
	}

	/**
	 * Always writes JPEG, so a compressed GIF is uploaded as a JPEG still. Returns false if the
	 * file cannot be created or compress fails.
	 */
	private boolean saveBitmap(Bitmap bitmap, String newPath, int quality) {

		boolean result = false;

		File file = new FileHelper2(newPath);
		if (file.exists()) {
			FileUtils.removeFile(file, 0);
		}
		file = FileUtils.createFile(newPath);
		if (file == null) {
			return false;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns 0 for a missing path or a directory.
	 */
	private long getFileSize(String newPath) {
		File file = new FileHelper2(newPath);
		if (file.exists() && file.isFile()) {
			return file.length();
		}
		return 0;
	}
}

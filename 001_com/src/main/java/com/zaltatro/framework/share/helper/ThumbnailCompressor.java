package com.zaltatro.framework.share.helper;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns a share thumbnail into the bytes that a WeChat message carries, and encodes the extra
 * data that rides on a music URL.
 */
public class ThumbnailCompressor {

	/** WeChat refuses a message whose thumbnail is larger than 32 KB. */
	private static final int MAX_THUMB_BYTES = 32 * 1024;

	/**
	 * JPEG bytes of the bitmap, the quality lowered step by step until they fit the 32 KB limit.
	 * A null bitmap gives null. With needRecycle the bitmap is recycled afterwards.
	 */
	public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_THUMB_BYTES && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** URL-safe Base64 of the data, without padding or line breaks, for a URL fragment. */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}

package com.zaltatro.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings. Callers use it both statically and through an instance.
 */
public class Md5Helper {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}

	public static String md5(byte[] data) {
		if (data == null) {
			return "";
		}
		return toHex(newDigest().digest(data));
	}

	/** Null text hashes as the empty string; an unknown charset falls back to UTF-8. */
	public static String getMD5(String text, String charset) {
		byte[] data;
		String value = text == null ? "" : text;
		try {
			data = value.getBytes(charset == null ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException e) {
			data = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
		return md5(data);
	}

	/** Digest of the file's content, or "" when it cannot be read. */
	public static String md5(File file) {
		if (file == null || !file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest = newDigest();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			return "";
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	public static String md5(String text) {
		return getMD5(text, "UTF-8");
	}

	public static String getMd5(String text) {
		return md5(text);
	}

	public static String getMd5(String text, String charset) {
		return getMD5(text, charset);
	}

	public static String hash(String text) {
		return md5(text);
	}

	public static String hash(String text, String charset) {
		return getMD5(text, charset);
	}

	public static String hashString(String text, String charset) {
		return getMD5(text, charset);
	}

	public static String computeHash(String text) {
		return md5(text);
	}

	public static String digest(String text) {
		return md5(text);
	}

	public static String encode(String text) {
		return md5(text);
	}

	public static String md5Hex(String text) {
		return md5(text);
	}

	public static String toMd5(String text) {
		return md5(text);
	}

	public static String toMd5Hex(String text) {
		return md5(text);
	}
}

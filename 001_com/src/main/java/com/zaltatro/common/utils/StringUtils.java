package com.zaltatro.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers: names from the server, file names, image URLs, counts and sizes, quality labels,
 * and the search highlight markup (<em>...</em>).
 */
public class StringUtils {

	private static final String EM_OPEN = "<em>";
	private static final String EM_CLOSE = "</em>";
	private static final String INVALID_FILE_CHARS = "\\/:*?\"<>|";

	// ---------------------------------------------------------------- emptiness and comparison

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** True for null, empty or whitespace-only text. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** A path is blank when it is empty or names no file ("null" included). */
	public static boolean isBlankPath(String path) {
		return isBlank(path) || "null".equalsIgnoreCase(path.trim());
	}

	public static boolean isInvalid(String text) {
		return isBlankPath(text);
	}

	public static boolean isEqual(String a, String b) {
		return TextUtils.equals(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean isValidUrl(String text) {
		return text != null && (text.startsWith("http://") || text.startsWith("https://"));
	}

	// ---------------------------------------------------------------- numbers

	public static int parseInt(String text, int defaultValue) {
		if (isBlank(text)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int parseIntOrDefault(String text, int defaultValue) {
		return parseInt(text, defaultValue);
	}

	public static int toIntOrDefault(String text, int defaultValue) {
		return parseInt(text, defaultValue);
	}

	public static long parseLong(String text, long defaultValue) {
		if (isBlank(text)) {
			return defaultValue;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The number in the text, 0 when it holds none. */
	public static Long toNumber(String text) {
		return parseLong(text, 0L);
	}

	/** A listen-quality setting as an int; a negative setting counts as none (0). */
	public static int toInt(int value) {
		return Math.max(value, 0);
	}

	/** Counts from 10,000 up are shown in 万 (ten thousands) with one decimal. */
	public static String formatCount(long count, boolean keepZero) {
		if (count <= 0) {
			return keepZero ? "0" : "";
		}
		if (count < 10000) {
			return String.valueOf(count);
		}
		if (count < 100000000L) {
			return trimDecimal(count / 10000.0) + "万";
		}
		return trimDecimal(count / 100000000.0) + "亿";
	}

	public static String formatCount(int count) {
		return formatCount(count, true);
	}

	public static String formatCount(Integer count) {
		return formatCount(count == null ? 0 : count.intValue(), true);
	}

	public static String formatNumber(int count) {
		return formatCount(count, true);
	}

	private static String trimDecimal(double value) {
		String text = String.format(Locale.US, "%.1f", value);
		return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
	}

	/** A byte count as "1.5M", "300K" or "20B". */
	public static String formatSize(long bytes) {
		if (bytes >= 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fG", bytes / (1024f * 1024 * 1024));
		}
		if (bytes >= 1024L * 1024) {
			return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024));
		}
		if (bytes >= 1024L) {
			return String.format(Locale.US, "%.0fK", bytes / 1024f);
		}
		return bytes + "B";
	}

	public static String formatFileSize(long bytes) {
		return formatSize(bytes);
	}

	public static String format(long bytes) {
		return formatSize(bytes);
	}

	/** A quality code as its label. */
	public static String format(int quality) {
		return getQualityName(quality);
	}

	/** Milliseconds as "mm:ss", or "h:mm:ss" from an hour up; the builder is reused. */
	public static String formatTime(StringBuilder builder, int millis) {
		int totalSeconds = Math.max(millis, 0) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		builder.setLength(0);
		if (hours > 0) {
			builder.append(hours).append(':');
		}
		builder.append(minutes < 10 ? "0" : "").append(minutes).append(':');
		builder.append(seconds < 10 ? "0" : "").append(seconds);
		return builder.toString();
	}

	/** Seconds as "mm:ss". */
	public static String formatTime(int seconds) {
		return formatTime(new StringBuilder(), seconds * 1000);
	}

	// ---------------------------------------------------------------- audio quality labels

	/** The short label of a quality code: 标准, 高品, 无损, Hi-Res, DSD, 蝰蛇超清, 蝰蛇原声. */
	public static String getQualityShortName(int quality) {
		if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
			return "高品";
		} else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
			return "无损";
		} else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) {
			return "Hi-Res";
		} else if (quality == AudioQuality.QUALITY_DSD.getCode()) {
			return "DSD";
		} else if (quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
			return "蝰蛇超清";
		} else if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
			return "蝰蛇原声";
		} else if (quality == AudioQuality.QUALITY_NONE.getCode()) {
			return "";
		}
		return "标准";
	}

	/** The label with "音质" appended when withSuffix is set. */
	public static String getQualityName(int quality, boolean withSuffix) {
		String name = getQualityShortName(quality);
		return withSuffix && name.length() > 0 ? name + "音质" : name;
	}

	public static String getQualityName(int quality) {
		return getQualityName(quality, true);
	}

	public static String getQualityLabel(int quality, boolean withSuffix) {
		return getQualityName(quality, withSuffix);
	}

	public static String getQualityLabel(int quality) {
		return getQualityName(quality, true);
	}

	public static String getQualityText(int quality) {
		return getQualityName(quality, true);
	}

	public static String getQualityDisplayName(int quality) {
		return getQualityName(quality, true);
	}

	public static String getPlayQualityText(int quality) {
		return getQualityName(quality, true);
	}

	public static String formatQualityName(int quality) {
		return getQualityName(quality, true);
	}

	// ---------------------------------------------------------------- names from the server

	/** Server names carry HTML entities; this decodes them and trims the result. */
	public static String normalize(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
				.replace("&nbsp;", " ").replace("&amp;", "&").trim();
	}

	public static String normalizeName(String text) {
		return normalize(text);
	}

	public static String normalizeText(String text) {
		return normalize(text);
	}

	public static String formatFileName(String text) {
		return normalize(text);
	}

	public static String formatText(String text) {
		return normalize(text);
	}

	public static String filterSongName(String text) {
		return normalize(text);
	}

	public static String decodeText(String text) {
		return normalize(text);
	}

	public static String sanitize(String text) {
		return normalize(stripTags(text));
	}

	/** A server file name without its audio extension. */
	public static String trimFileName(String text) {
		return removeExtension(normalize(text));
	}

	public static String cleanFileName(String text) {
		return normalize(stripTags(text));
	}

	/** Drops the characters that are not letters, digits or spaces, for matching names. */
	public static String filterSpecialChars(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ') {
				out.append(c);
			}
		}
		return out.toString().trim();
	}

	/** Replaces the characters that file systems refuse with "_". */
	public static String sanitizeFileName(String name) {
		if (name == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			out.append(INVALID_FILE_CHARS.indexOf(c) >= 0 || c < 0x20 ? '_' : c);
		}
		return out.toString().trim();
	}

	public static String normalizeFileName(String name) {
		return sanitizeFileName(normalize(name));
	}

	public static boolean containsInvalidChars(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\uFFFD' || (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t')) {
				return true;
			}
		}
		return false;
	}

	/** Text that decoded badly: it holds the replacement character or control characters. */
	public static boolean isGarbled(String text) {
		return containsInvalidChars(text);
	}

	/** Text that is non-empty and holds only printable characters. */
	public static boolean isReadable(String text) {
		return !isEmpty(text) && !containsInvalidChars(text);
	}

	// ---------------------------------------------------------------- highlight markup

	/** Turns <em>...</em> into a font tag of the given colour, for Html.fromHtml. */
	public static String highlight(String text, int color) {
		if (text == null) {
			return "";
		}
		String font = "<font color=\"" + toHtmlColor(color) + "\">";
		return text.replace(EM_OPEN, font).replace(EM_CLOSE, "</font>");
	}

	public static String highlightText(String text, int color) {
		return highlight(text, color);
	}

	public static String getHighlightText(String text, int color) {
		return highlight(text, color);
	}

	public static String colorize(String text, int color) {
		return highlight(text, color);
	}

	public static String colorText(String text, int color) {
		return highlight(text, color);
	}

	private static String toHtmlColor(int color) {
		return String.format(Locale.US, "#%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));
	}

	/** Removes the <em> markers and any other tags. */
	public static String stripTags(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("<[^>]*>", "");
	}

	public static String stripHighlightTags(String text) {
		if (text == null) {
			return "";
		}
		return text.replace(EM_OPEN, "").replace(EM_CLOSE, "");
	}

	public static String stripHighlightTag(String text) {
		return stripHighlightTags(text);
	}

	// ---------------------------------------------------------------- image URLs

	/** Fills the "{size}" placeholder of an image URL; a size of 0 or less asks for the original. */
	public static String getSizedImageUrl(String url, int size) {
		if (url == null) {
			return "";
		}
		if (size <= 0) {
			return url.replace("/{size}/", "/").replace("{size}", "");
		}
		return url.replace("{size}", String.valueOf(size));
	}

	public static String getResizedImageUrl(String url, int size) {
		return getSizedImageUrl(url, size);
	}

	public static String resizeImageUrl(String url, int size) {
		return getSizedImageUrl(url, size);
	}

	public static String sizeUrl(String url, int size) {
		return getSizedImageUrl(url, size);
	}

	public static String formatCoverSize(String url, int size) {
		return getSizedImageUrl(url, size);
	}

	public static String b(String url, int size) {
		return getSizedImageUrl(url, size);
	}

	/** The local cache path of a playlist icon at that size. */
	public static String resolveIconPath(String url, int size) {
		return CommonConstants.IMAGE_CACHE_DIR + md5(getSizedImageUrl(url, size));
	}

	/** The last path segment of a URL without its extension or query. */
	public static String getUrlKey(String url) {
		if (url == null) {
			return "";
		}
		int query = url.indexOf('?');
		String path = query >= 0 ? url.substring(0, query) : url;
		return removeExtension(getFileName(path));
	}

	// ---------------------------------------------------------------- cache names and digests

	public static String md5(String text) {
		return Md5Helper.md5(text);
	}

	public static String toMd5(String text) {
		return Md5Helper.md5(text);
	}

	/** The IMEI is never sent in the clear: only its digest. */
	public static String encrypt(String text) {
		return Md5Helper.md5(text);
	}

	/** The machine id that requests send as "mid": the device id's MD5 as a decimal number. */
	public static String toMid(String deviceId) {
		try {
			return new java.math.BigInteger(Md5Helper.toMd5Hex(deviceId), 16).toString();
		} catch (RuntimeException e) {
			return "0";
		}
	}

	/** The cache name of an MV's cover: its hash and the digest of the image URL. */
	public static String buildMvFileName(String imageUrl, String hash) {
		return nullToEmpty(hash).toLowerCase(Locale.US) + "_" + Md5Helper.md5(nullToEmpty(imageUrl)) + ".jpg";
	}

	/** A cache file name for a URL: its digest, so that any URL gives a safe, unique name. */
	public static String toCacheFileName(String url) {
		return Md5Helper.md5(url);
	}

	public static String toCacheKey(String url) {
		return Md5Helper.md5(url);
	}

	/** The text as a file name: readable ("Singer - Song" stays as it is), the characters that file systems refuse as "_". */
	public static String toFileName(String text) {
		return sanitizeFileName(text);
	}

	public static String getCacheName(String url) {
		return Md5Helper.md5(url);
	}

	public static String generateTempName() {
		return createTempFilePath();
	}

	/** A fresh path under the image temp folder, which is created when missing. */
	public static String createTempFilePath() {
		File dir = new File(CommonConstants.IMAGE_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return CommonConstants.IMAGE_TEMP_DIR + System.currentTimeMillis() + "_" + System.nanoTime() % 100000 + ".jpg";
	}

	/** The folder where received files are saved, ending with a separator. */
	public static String getSaveDirectory(Context context) {
		File dir = new File(CommonConstants.DOWNLOAD_DIR);
		if (!dir.exists() && !dir.mkdirs() && context != null) {
			dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
		}
		String path = dir.getAbsolutePath();
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	public static String readTextFile(String path) {
		byte[] data = FileUtils.readBytes(path);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static String getStackTraceString(Throwable throwable) {
		return Log.getStackTraceString(throwable);
	}

	// ---------------------------------------------------------------- file names and paths

	/** The name after the last separator. */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(slash + 1);
	}

	/** The extension with its dot (".mp3"), or "" when the name has none. */
	public static String getExtension(String name) {
		String fileName = getFileName(name);
		int dot = fileName.lastIndexOf('.');
		return dot >= 0 ? fileName.substring(dot) : "";
	}

	/** The extension without its dot ("mp3"). */
	public static String getFileExtension(String path) {
		String ext = getExtension(path);
		return ext.length() > 0 ? ext.substring(1) : "";
	}

	public static String removeExtension(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return dot > slash ? name.substring(0, dot) : name;
	}

	public static String getBaseName(String name) {
		return removeExtension(getFileName(name));
	}

	public static String getFileNameWithoutExt(String path) {
		return getBaseName(path);
	}

	public static String getNameWithoutExtension(String path) {
		return getBaseName(path);
	}

	/** The folder part of a path, with its trailing separator. */
	public static String getParentPath(String path) {
		if (path == null) {
			return "";
		}
		int slash = path.lastIndexOf('/');
		return slash >= 0 ? path.substring(0, slash + 1) : "";
	}

	/** Splits a file name at its last dot: {name, extension}, or {name} when it has none. */
	public static String[] split(String name) {
		if (name == null) {
			return new String[0];
		}
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return new String[]{name};
		}
		return new String[]{name.substring(0, dot), name.substring(dot + 1)};
	}

	/** Splits the text at each occurrence of the separator, taken literally; null gives no parts. */
	public static String[] split(String text, String separator) {
		if (text == null) {
			return new String[0];
		}
		return text.split(java.util.regex.Pattern.quote(separator));
	}

	public static String[] splitFileName(String name) {
		return split(name);
	}

	/** Cuts the text into pieces of at most chunkSize characters. */
	public static List<String> splitChunks(String text, int chunkSize) {
		List<String> chunks = new ArrayList<>();
		if (text == null || chunkSize <= 0) {
			return chunks;
		}
		for (int start = 0; start < text.length(); start += chunkSize) {
			chunks.add(text.substring(start, Math.min(text.length(), start + chunkSize)));
		}
		return chunks;
	}

	public static String removeHighlightTags(String text) {
		return stripHighlightTags(text);
	}

	public static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}

	/** Device values such as the IMEI, "" when missing. */
	public static String toText(String text) {
		return nullToEmpty(text);
	}

	public static String toCharSequence(String text) {
		return nullToEmpty(text);
	}

	public static String toSafeString(String text) {
		return nullToEmpty(text);
	}

	public static String formatImei(String text) {
		return nullToEmpty(text).trim();
	}

	/** A stored time: negative values are unset and give the default. */
	public static long parseLongOrDefault(int value, long defaultValue) {
		return value < 0 ? defaultValue : value;
	}
}

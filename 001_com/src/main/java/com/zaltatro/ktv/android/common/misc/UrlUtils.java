/*
 * Builds full image URLs from relative paths and derives sized thumbnail URLs from them.
 * resolveImageUrl joins a relative path onto a base URL that is loaded lazily from configuration,
 * then validates the result. buildThumbUrl appends a size suffix when the original path is of a
 * kind that supports that size.
 */
package com.zaltatro.ktv.android.common.misc;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;

import java.util.regex.Pattern;

/**
 * 链接处理工具类
 */
public final class UrlUtils {

	/**
	 * Cached base for relative image paths; while empty, it is reloaded from configuration on each
	 * resolve.
	 */
	public static String imageBaseUrl = "";

	/**
	 * 链接合并
	 */
	public static String joinUrl(String baseUrl, String relativeUrl) {
		// When either part is empty, relativeUrl is returned unchanged, which may be null or
		// empty.
		if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(relativeUrl)) {
			return relativeUrl;
		}
		String HEAD_V2 = "/v2";
		// "/v2/a.jpg" becomes "/a.jpg" before joining.
		if (relativeUrl.startsWith(HEAD_V2)) {
			relativeUrl = relativeUrl.substring(HEAD_V2.length());
		}
		StringBuilder url = new StringBuilder(baseUrl);

		// Joins with exactly one slash: "x/" plus "/a.jpg" and "x" plus "a.jpg" both give
		// "x/a.jpg".
		if (baseUrl.endsWith("/") && relativeUrl.startsWith("/")) {
			url.append(relativeUrl.substring(1));
		} else if (baseUrl.endsWith("/") && !relativeUrl.startsWith("/")) {
			url.append(relativeUrl);
		} else if (!baseUrl.endsWith("/") && relativeUrl.startsWith("/")) {
			url.append(relativeUrl);
		} else if (!baseUrl.endsWith("/") && !relativeUrl.startsWith("/")) {
			url.append("/");
			url.append(relativeUrl);
		}
		return url.toString();
	}

	/**
	 * 图片地址处理
	 */
	public static String resolveImageUrl(String url) {
		// URLs already starting with "http" (including https) and empty input are returned
		// unchanged, without validation.
		if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
			if (TextUtils.isEmpty(imageBaseUrl)) {
				imageBaseUrl = KtvUrlBuilder.getRawValue(KtvConfigKeys.imageOtherPreUrl);
			}
			url = UrlUtils.joinUrl(imageBaseUrl, url);

			if (isInvalidUrl(url)) {
				return "";
			}
		}

		return url;
	}

	public static String getThumbUrl88(String url) {
		return buildThumbUrl(url, 88);
	}

	public static String getThumbUrl160(String url) {
		return buildThumbUrl(url, 160);
	}

	public static String getThumbUrl280(String url) {
		return buildThumbUrl(url, 280);
	}

	/**
	 * 生成缩略图url
	 */
	private static String buildThumbUrl(String url, int size) {
		String resolvedUrl = UrlUtils.resolveImageUrl(url);
		if (TextUtils.isEmpty(resolvedUrl)) {
			return "";
		}
		// Matches names already ending in a size suffix such as "_160x160.jpg".
		String regex = ".*_\\d*x\\d*\\.(jpg|png)$"; // 判断是否已经是缩略图
		if (Pattern.matches(regex, resolvedUrl)) { // 如果已经是缩略图，就直接返回
			return resolvedUrl;
		}
		
		// 是否支持缩略图及扩展名按原始地址判断
		if (!TextUtils.isEmpty(url) && isThumbSupported(url, size)) {
			if (url.endsWith(".jpg")) {
				resolvedUrl = String.format("%s_%dx%d.jpg", resolvedUrl, size, size);
			} else if (url.endsWith(".png")) {
				resolvedUrl = String.format("%s_%dx%d.png", resolvedUrl, size, size);
			}
		}
		return resolvedUrl;
	}

	/**
	 * 判断UrlIsThumbSupported
	 */
	private static boolean isThumbSupported(String url, int size) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Paths containing "/sing_img/" accept sizes 88, 160 and 280, while "/sing_album/" paths
		// accept only 280.
		if (url.contains("/sing_img/") && (size == 88 || size == 160 || size == 280)) {

			return true;
		} else if (url.contains("/sing_album/") && size == 280) {
			return true;
		}
		return false;
	}
	
	/**
	 * 检测链接是否为非法链接
	 */
	public static boolean isInvalidUrl(String url) {
		// Besides the syntax check, two specific URL forms below are also reported as invalid.
		if (!URLUtil.isValidUrl(url)) {
			return true;
		}
		
		if (url.equalsIgnoreCase("http://images.example/appicon/165/20160113/20160113180717663307.jpg")) {
			return true;
		}
		
		if (url.contains("/appicon/100/http://i/http://images.example/appicon")) {
			return true;
		}
		
		return false;
	}
}

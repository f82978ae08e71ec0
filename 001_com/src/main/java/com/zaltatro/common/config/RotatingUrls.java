/*
 * Keeps an ordered list of URLs parsed from a '|'-separated string and rotates which one is
 * current as uses are recorded. recordUse counts a use against the matching entry. Once the
 * current entry's count passes its limit, it advances the current index, wrapping at the end.
 * getCurrentUrl and getAllUrls read under the same lock.
 */
package com.zaltatro.common.config;

import android.text.TextUtils;

import sdkinit.SdkInitializer2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.SdkMark;

/**
 * 管理一组轮换使用的URL,当前URL的使用次数超过上限时切换到链中的下一个URL
 */
@SdkMark(code = 618)
public class RotatingUrls {

	@SdkMark(code = 618)
	private static class UrlEntry {
		public final String url;
		public int useCount;
		public final int maxUses;

		public UrlEntry(String url, int maxUses) {
			this.url = url;
			this.useCount = 0;
			this.maxUses = maxUses;
		}
	}// ~class

	static {
		SdkInitializer2.init();
	}

	/**
	 * Null when the constructor got an empty or null string; currentIndex then stays -1,
	 * getCurrentUrl returns an empty string and getAllUrls returns null.
	 */
	private final UrlEntry[] urlEntries;
	private Object lock = new Object();
	private int currentIndex = -1;
	String placeholder = "";

	public RotatingUrls(String urls) {
		if (!TextUtils.isEmpty(urls)) {
			String[] urlStrs = urls.split("\\|");
			int len = urlStrs.length;
			urlEntries = new UrlEntry[len];

			for (int i = 0; i < len; ++i) {
				String urlStr = urlStrs[i];
				urlStr = stripPlaceholder(urlStr);

				// Both branches give every entry a limit of 0.
				if (i == 0) {
					urlEntries[i] = new UrlEntry(urlStr, 0);
				} else {
					urlEntries[i] = new UrlEntry(urlStr, 0);
				}
			}// ~for

			// 初始化为0
			currentIndex = 0;
		} else {
			urlEntries = null;
		}
	}// ~constr

	/**
	 * 对http/https地址,去掉其中的{占位符}并记录占位符内容
	 */
	String stripPlaceholder(String urlStr) {
		boolean isHttpProcotol = urlStr.startsWith("http:") ||
				urlStr.startsWith("https:");

		if (!isHttpProcotol) {
			return urlStr;
		}
		Matcher matcher = Pattern.compile("\\{(.*)\\}").matcher(urlStr);
		if (matcher.find()) {
			placeholder = matcher.group(1);
		}
		return urlStr.replace("{" + placeholder + "}", "");
	}

	private boolean hasEntries() {
		return urlEntries != null && urlEntries.length > 0;
	}

	// ~auxiliary methods ------------------------------------------------------

	/**
	 * 记录URL的访问情况
	 * @param usedUrl 记录的url
	 */
	public void recordUse(String usedUrl) {
		if (!hasEntries() || TextUtils.isEmpty(usedUrl)) {
			return;
		}

		synchronized (lock) {
			int i = 0;
			UrlEntry entry;
			for (; i < urlEntries.length; ++i) {
				entry = urlEntries[i];
				if (usedUrl.equals(entry.url)) {
					++entry.useCount;
					break;
				}
			}

			// Rotation is judged on the current entry even when usedUrl matched another entry or
			// no entry; counts of non-current entries are not reset here.
			entry = urlEntries[currentIndex];
			// With limit 0 and entries A, B and A current, recordUse(A) makes A's count 1 > 0, so
			// A resets to 0 and the index moves from 0 to 1; from the last entry it wraps back to
			// 0.
			if (entry.useCount > entry.maxUses) {
				// 访问次数超上限,访问计数清零
				entry.useCount = 0;
				// 切换到链中的下一个URL
				currentIndex = (currentIndex + 1) % urlEntries.length;
			}
		}
	}// ~method

	/**
	 * 获得当前URL
	 * @return
	 */
	public String getCurrentUrl() {
		if (hasEntries()) {
			synchronized (lock) {
				return urlEntries[currentIndex].url;
			}
		} else {
			return "";
		}
	}// ~method

	/**
	 * 获取当前URL在链中的索引
	 * @return
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}// ~method

	public String[] getAllUrls() {
		if (hasEntries()) {
			synchronized (lock) {
				String[] urls = new String[urlEntries.length];
				for (int i = 0; i < urlEntries.length; ++i) {
					urls[i] = urlEntries[i].url;
				}
				return urls;
			}
		}
		return null;
	}// ~method

	// ~system methods -------------------------------------------------------
	String joinUrls() {
		if (hasEntries()) {
			// URLs are appended with no separator, and this joined text drives toString, hashCode
			// and equals.
			StringBuffer sb = new StringBuffer();
			for (UrlEntry url : urlEntries) {
				sb.append(url.url);
			}
			return sb.toString();
		} else {
			return "";
		}
	}// ~method

	@Override
	public String toString() {
		return joinUrls().toString();
	}

	@Override
	public int hashCode() {
		return joinUrls().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof RotatingUrls) {
			RotatingUrls another = (RotatingUrls) o;
			String thisValue = joinUrls();
			String thatValue = another.joinUrls();
			return thisValue.equals(thatValue);
		} else {
			return super.equals(o);
		}
	}// ~method
}// ~class

/*
 * Process-wide singleton that times how long named pages are shown and reports the times through
 * ApmReporter. startPageTimer records a start timestamp per page name. endPage adds the elapsed
 * time to a running total, which reportStayInKtv sends and resets. reportPageStay sends one page's
 * elapsed time without ending its timer. When no event id is given, a page value comes from
 * configuration fetched by requestPageInfo, matched on the part of the page name after its last
 * dot. A page must be started before endPage or reportPageStay record anything.
 */
package com.zaltatro.ktv.android.common.misc;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.dto.sing.scommon.PageInfo;
import com.zaltatro.dto.sing.scommon.ReportPageInfo;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ReportPageInfoRequest;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计页面停留时间
 */
public class StayTimeReporter {

	private StayTimeReporter(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked creation under a lock; the first caller's application context is kept, so the
	 * singleton does not hold an Activity.
	 */
	public static StayTimeReporter getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new StayTimeReporter(context.getApplicationContext());
			}
			return instance;
		}
	}

	/**
	 * 设置总共停留时间
	 */
	public void setPageStayTime(long pageStayTime) {
		// Replaces the running total rather than adding to it, discarding time already gathered by
		// endPage.
		this.pageStayTime = pageStayTime;
	}

	/**
	 * 获取最后一次停留的时间
	 */
	public long getLastStayTime() {
		return lastStayTime;
	}

	/**
	 * 开始页面统计
	 */
	public void startPage(String pageName) {
		startPageTimer(pageName, false);
	}

	/**
	 * 开始页面计时
	 */
	public void startPageTimer(String pageName, boolean covered) {
		// An existing start time is kept unless covered is true, so starting a page twice does not
		// restart its timer by default.
		if (!pageStartTimes.containsKey(pageName) || covered) {
			pageStartTimes.put(pageName, System.currentTimeMillis());
		}
	}

	/**
	 * 停止页面统计
	 */
	public void endPage(String pageName) {
		if (pageStartTimes.containsKey(pageName)) {
			// Removing the entry means a second endPage without a new start adds nothing.
			pageStayTime += (System.currentTimeMillis() - pageStartTimes.get(pageName));
			pageStartTimes.remove(pageName);
		}
	}

	/**
	 * 上报时长统计
	 */
	public void reportStayInKtv(boolean isInMain) {
		// With a zero total nothing is sent and no state is reset, including pending start times.
		if (pageStayTime > 0) {
			ApmReporter.getInstance().startData(ApmDataEnum.APM_KTV_USER_STAY_IN_KTV, -2L);
			ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_USER_STAY_IN_KTV, "ktv_datetime", pageStayTime + "");

			if (isInMain) {
				ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_USER_STAY_IN_KTV, "para", "1");
			} else {
				ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_USER_STAY_IN_KTV, "para", "2");
			}

			ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_USER_STAY_IN_KTV, true);
			ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_USER_STAY_IN_KTV, -2L);

			// Saved before the reset so getLastStayTime returns the value just reported.
			lastStayTime = pageStayTime;
			pageStayTime = 0;
			// Clearing start times drops pages still open, so their time so far is never added to
			// a later total.
			pageStartTimes.clear();
		}
	}

	/**
	 * 获取页面信息
	 * 
	 * @param retryWhenError
	 *            失败时是否重试一次
	 */
	public void requestPageInfo(int type, boolean retryWhenError) {
		new ReportPageInfoRequest(context).requestPageInfo(new ReportPageInfoRequest.ReportPageInfoCallback() {
			@Override
			public void onSuccess(ReportPageInfo report) {
				// A null or empty response leaves the previously loaded page info in place.
				if (report == null || CollectionUtils.isEmpty(report.getPageList())) {
					return;
				}
				StayTimeReporter.this.pageInfo = report;
			}

			@Override
			public void onError(int statusCode, String errorMessage, ErrorType errorType) {
				if (retryWhenError) { // 错误时重试一次
					// Retrying with false limits this to one extra attempt.
					requestPageInfo(type, false);
				}
			}

		}, type, retryWhenError);
	}

	/**
	 * 查找pageInfo
	 */
	private String findPageValue(String pageName) {
		// For example, "com.app.SongActivity" becomes "SongActivity"; a name with no dot is used
		// whole, since lastIndexOf returns -1.
		pageName = extractPageCode(pageName);
		// Returns "0" both when no configuration is loaded and when no page code matches.
		if (pageInfo == null || CollectionUtils.isEmpty(pageInfo.getPageList())) {
			return "0";
		}
		for (PageInfo pageInfo : pageInfo.getPageList()) {
			if (pageName.equalsIgnoreCase(pageInfo.getPageCode())) {
				return pageInfo.getPageValue() + "";
			}
		}
		return "0";
	}

	public void reportPageStay(String pageName, int eventID, int cacheType) {
		// The start time is left in place, so a page can be reported several times and still be
		// counted later by endPage.
		if (pageStartTimes.containsKey(pageName)) {
			ApmReporter.getInstance().startData(ApmDataEnum.APM_KTV_USER_STAY_IN_PAGE, -2L);

			long stayTime = System.currentTimeMillis() - pageStartTimes.get(pageName);
			ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_USER_STAY_IN_PAGE, "ktv_datetime", stayTime + "");

			// A non-zero eventID takes precedence over the configured page value.
			if (eventID != 0) {
				ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_USER_STAY_IN_PAGE, "para", eventID + "");
			} else {
				ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_USER_STAY_IN_PAGE, "para", findPageValue(pageName));
			}

			ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_USER_STAY_IN_PAGE, "para1", cacheType + "");
			ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_USER_STAY_IN_PAGE, true);
			ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_USER_STAY_IN_PAGE, -2L);
		}
	}

	private String extractPageCode(String name) {
		int index = name.lastIndexOf(".");
		return name.substring(index + 1);
	}

	private static final Object lock = new Object();
	private static volatile StayTimeReporter instance;

	/** 累计停留时间 */
	private long pageStayTime = 0;
	/** 最后一次停留的时间 */
	private long lastStayTime = 0;
	/** 页面开始时间 */
	private Map<String, Long> pageStartTimes = new HashMap<String, Long>();
	/** 全局上下文 */
	private Context context;
	/** 页面信息配置 */
	private ReportPageInfo pageInfo;
}

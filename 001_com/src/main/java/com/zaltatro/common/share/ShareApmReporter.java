/*
 * Reports share attempts as APM events through ApmForegroundModel, using two event ids: "42125"
 * for the share to a third party and "42126" for the whole flow. pendingShares records which ids
 * have begun and not finished, and every finish path checks it, so each begin is finished at most
 * once. startShareToThirdParty begins both events. The failed and success methods add parameters,
 * finish the event and clear its mark, and a failed share also fails the whole flow. Exceptions
 * become a code and a detail through toApmResult, and pendingRecords holds per-share records that
 * are removed when read.
 */
package com.zaltatro.common.share;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.apm.auto.net.ResponseHandlerForApm;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.HashSet;

public class ShareApmReporter {
	/**
	 * Event ids that have begun and not yet finished. Each finish path returns early when its id
	 * is absent.
	 */
	private static HashSet<String> pendingShares = new HashSet<String>();
	/**
	 * Keyed by share id. A later putRecord for the same id replaces the earlier record, and
	 * takeRecord removes an entry as it reads it.
	 */
	private static HashMap<String, ShareRecord> pendingRecords = new HashMap<String, ShareRecord>();

	/**
	 * Nothing is recorded when the exception is null or cannot be parsed into a result.
	 */
	public static void recordFailure(String shareId, Exception e, int position) {
		NetTaskInfo netTaskInfo = toApmResult(e);
		if (netTaskInfo == null) {
			return;
		}
		putRecord(shareId, netTaskInfo.getCode(), position, netTaskInfo.getDetail());
	}

	public static void putRecord(String shareId, String code, int position, String detail) {
		if (TextUtils.isEmpty(shareId)) {
			return;
		}
		pendingRecords.put(shareId, new ShareRecord(code, position, detail));
	}

	/**
	 * Gives null when no record exists for the id.
	 */
	private static ShareRecord takeRecord(String shareId) {
		ShareRecord ret = null;
		if (pendingRecords.containsKey(shareId)) {
			ret = pendingRecords.get(shareId);
			pendingRecords.remove(shareId);
		}
		return ret;
	}

	private static void trackEvent(String eventID) {
		if (TextUtils.isEmpty(eventID)) {
			return;
		}
		ApmForegroundModel.getInstance().begin(eventID);
	}

	/**
	 * Any empty argument, including an empty column name, makes the call a no-op.
	 */
	private static void trackEventParams(String eventID, String column, String params)
	{
		if (TextUtils.isEmpty(eventID) || TextUtils.isEmpty(column) || TextUtils.isEmpty(params)) {
			return;
		}
		ApmForegroundModel.getInstance().addBusinessParam(eventID, column, params);
	}

	private static void trackEventFinish(String eventID)
	{
		if (TextUtils.isEmpty(eventID)) {
			return;
		}
		ApmForegroundModel.getInstance().finish(eventID);
	}

	public static final String TYPE_PRIMARY = String.valueOf(14);
	public static final String TYPE_SECONDARY = String.valueOf(13);

	/**
	 * An empty shareId starts nothing. Otherwise it begins the share event and then the whole-flow
	 * event with the same parameters.
	 */
	public static void startShareToThirdParty(String para, String tab, String shareId) {
		if (DebugLog.isEnabled) {
			DebugLog.debug("apm_sharing", "startShareToThirdParty");
		}

		if (TextUtils.isEmpty(shareId)) {
			return;
		}

		pendingShares.add("42125");
		trackEvent("42125");
		trackEventParams("42125", "para", para);
		trackEventParams("42125", "tab", tab);
		trackEventParams("42125", "", shareId);

		startTheWholeFlow(para, tab, shareId);
	}

	/**
	 * Classifies the exception, parses a code and detail from it, and cuts the detail to at most 6
	 * characters, e.g. "timeout" (7) becomes "timeou".
	 */
	public static NetTaskInfo toApmResult(Exception e) {
		if (e == null) {
			return null;
		}
		new ResponseHandlerForApm();
		NetTaskInfo netTaskInfo = ResponseHandlerForApm.parseErrorCode(ErrorClassifier.classify(e), e.getMessage());
		if (netTaskInfo == null) {
			return null;
		}
		String detail = netTaskInfo.getDetail();
		if (!TextUtils.isEmpty(detail) && detail.length() > 6) {
			detail = detail.substring(0, 6);
			netTaskInfo.setDetail(detail);
		}
		return netTaskInfo;
	}

	public static void failedToShare(Exception e, int type) {
		NetTaskInfo netTaskInfo = toApmResult(e);
		if (netTaskInfo == null) {
			return;
		}
		failedToShareToThirdParty(netTaskInfo.getCode(), type, netTaskInfo.getDetail());
	}

	/**
	 * When the share event is not open, only the whole-flow failure is reported. Otherwise it
	 * records state 0 and the code, finishes the event, clears it, and then fails the whole flow
	 * too.
	 */
	public static void failedToShareToThirdParty(String code, int type, String detail) {
		if (DebugLog.isEnabled) {
			DebugLog.debug("apm_sharing", "failedToShareToThirdParty");
		}

		if (!pendingShares.contains("42125")) {
			failedToGoOnTheWholeFlow(code, type, detail);
			return;
		}
		trackEventParams("42125", "state", String
				.valueOf(0));
		trackEventParams("42125", "", code);

		ShareRecord record = takeRecord("");
		// Position is the record's base plus type when a record exists, e.g. base 10 and type 3
		// give "13"; without a record it is just the type.
		trackEventParams("42125", "position", record == null ? String.valueOf
				(type) : String.valueOf(record.getBasePosition() + type));

		trackEventParams("42125", "", detail);
		trackEventFinish("42125");
		pendingShares.remove("42125");
		pendingRecords.remove("42125");

		failedToGoOnTheWholeFlow(code, type, detail);
	}

	/**
	 * With a record, it reports state 0 plus the record's fields; without one, state 1. The
	 * whole-flow event is left open here.
	 */
	public static void successToShareToThirdParty() {
		if (DebugLog.isEnabled) {
			DebugLog.debug("apm_sharing", "successToShareToThirdParty");
		}

		if (!pendingShares.contains("42125")) {
			return;
		}

		ShareRecord record = takeRecord("");
		if (record != null) {
			trackEventParams("42125", "state", String
					.valueOf(0));
			trackEventParams("42125", "", record.getPara());
			trackEventParams("42125", "position", String
					.valueOf(record.getBasePosition()));
			trackEventParams("42125", "", String.valueOf(record
					.getResultCode()));
			trackEventFinish("42125");
		} else {
			trackEventParams("42125", "state", String
					.valueOf(1));
			trackEventFinish("42125");
		}

		pendingShares.remove("42125");
		pendingRecords.remove("42125");
	}

	public static void startTheWholeFlow(String para, String tab, String shareId) {
		if (DebugLog.isEnabled) {
			DebugLog.debug("apm_sharing", "startTheWholeFlow");
		}

		if (TextUtils.isEmpty(shareId)) {
			return;
		}

		pendingShares.add("42126");
		trackEvent("42126");
		trackEventParams("42126", "para", para);
		trackEventParams("42126", "tab", tab);
		trackEventParams("42126", "", shareId);
	}

	/**
	 * Position is always reported as 1 here, whatever type is passed.
	 */
	public static void failedToGoOnTheWholeFlow(String code, int type, String detail) {
		if (DebugLog.isEnabled) {
			DebugLog.debug("apm_sharing", "failedToGoOnTheWholeFlow");
		}

		if (!pendingShares.contains("42126")) {
			return;
		}
		trackEventParams("42126", "state", String
				.valueOf(0));
		trackEventParams("42126", "", code);
		trackEventParams("42126", "position", String
				.valueOf(1));
		trackEventParams("42126", "", detail);
		trackEventFinish("42126");
		pendingShares.remove("42126");

	}

	public static void successToGoOnTheWholeFlow() {
		if (DebugLog.isEnabled) {
			DebugLog.debug("apm_sharing", "successToGoOnTheWholeFlow");
		}

		if (!pendingShares.contains("42126")) {
			return;
		}
		trackEventParams("42126", "state", String
				.valueOf(1));
		trackEventFinish("42126");
		pendingShares.remove("42126");

	}

	/**
	 * Reports a statistics failure as a failure of both the share event and the whole flow.
	 */
	public static void failedToStat(String code, int type, String detail) {
		if (DebugLog.isEnabled) {
			DebugLog.debug("apm_sharing", "failedToStat");
		}

		failedToShareToThirdParty(code, type, detail);
		failedToGoOnTheWholeFlow(code, 1, detail);
	}

	/**
	 * Returns null unless data is a ShareContent whose detail-tap params and channel id are both
	 * non-empty.
	 */
	public static ShareParams toShareParams(Object data) {
		if (data == null) {
			return null;
		}
		if (data instanceof ShareContent)
		{

			ShareContent model = (ShareContent) data;
			String detailTapParams = model.getDetailTapParams();
			if (TextUtils.isEmpty(detailTapParams)) {
				return null;
			}
			String channelId = model.getChannelId();
			if (TextUtils.isEmpty(channelId)) {
				return null;
			}

			ShareParams params = new ShareParams();
			params.setDetailTapParams(detailTapParams).setChannelId(channelId);

			return params;
		} else {
			return null;
		}
	}

	/**
	 * Example: type 3 gives "6". Types 2, 6 and any unlisted value give the empty string.
	 */
	public static String channelForType(int type) {
		String ret = "";
		switch (type) {
		case 0:
			ret = "5";
			break;
		case 1:
			ret = "4";
			break;
		case 3:
			ret = "6";
			break;
		case 4:
			ret = "7";
			break;
		case 5:
			ret = "8";
			break;
		default:
			ret = "";
			break;
		}
		return ret;
	}

}

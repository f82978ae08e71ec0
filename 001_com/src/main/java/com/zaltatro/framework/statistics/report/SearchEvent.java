package com.zaltatro.framework.statistics.report;

/**
 * Event ids of a failed song search, as the other fetchers report their failures: a request that
 * threw is reported under the alternate error id, a result that came back unsuccessful under the
 * main error id.
 */
public class SearchEvent {

	public static final int REQUEST_FAILED = ErrorEventIds.altErrorEid;

	public static final int RESULT_FAILED = ErrorEventIds.mainErrorEid;
}

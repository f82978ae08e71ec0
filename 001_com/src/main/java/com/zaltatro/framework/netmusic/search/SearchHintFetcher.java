/*
 * Looks up search suggestions for a keyword with a blocking GET and returns them in a
 * SearchHintResult. fetchHints pairs a SearchHintRequest with a SearchHintParser and runs them
 * through RequestExecutor2. It then lets the parser fill the result and copies the parser's
 * metrics and parse-failure flag. SearchHintFetcherImpl exposes this through the SongLookup
 * interface.
 */
package com.zaltatro.framework.netmusic.search;

import android.text.TextUtils;

import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.netmusic.search.entity.SearchHintResult;

import java.util.Hashtable;

public class SearchHintFetcher {
	private final String protocolName;

	public SearchHintFetcher() {
		this.protocolName = "SearchHintProtocol";
	}

	public SearchHintResult fetchHints(String keyword) {
		SearchHintResult result = null;
		// Null or empty keywords return null without any request.
		if (TextUtils.isEmpty(keyword))
			return result;
		Hashtable<String, Object> params = new Hashtable<String, Object>(2);
		params.put("cmd", 302);
		params.put("keyword", UrlEncodeUtils.urlEncodeWithCharset(keyword, "UTF-8"));
		SearchHintRequest r = new SearchHintRequest(params);
		SearchHintParser p = new SearchHintParser();
		result = new SearchHintResult();
		result.setKeyword(keyword);
		RequestExecutor2 basicExecutor = RequestExecutor2.create();
		try {
			basicExecutor.request(r, (ResponseCallback) p);
		} catch (Exception e) {
			// The network error is flagged, but parsing still runs and marks the result
			// parse-failed when no text arrived.
			result.setNetError(true);
		}
		p.getResponseData(result);
		result.setNetTaskInfo(p.metrics);
		result.setParseFailed(p.parseFailed);
		return result;
	}

	public static final class SearchHintFetcherImpl implements SongLookup {
		@Override
		public SearchHintResult lookup(String keyword) {
			// A new fetcher per lookup, so no state carries over between lookups.
			return new SearchHintFetcher().fetchHints(keyword);
		}
	}
}

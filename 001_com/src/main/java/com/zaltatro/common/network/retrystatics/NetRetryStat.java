/*
 * Records the timing and outcome of each attempt made for one network request. begin fixes the
 * start time and the request identity, and startEntry opens an Entry for one attempt. setErrorCode
 * and setResponseInfo fill that entry, and endWithException closes it and appends it to entries.
 * Offsets are milliseconds counted from startTime, so begin must come first, and endWithException
 * needs an entry opened by startEntry.
 */
package com.zaltatro.common.network.retrystatics;

import android.content.Context;

import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.network.protocol.NetworkRequest2;

import java.util.LinkedList;
import java.util.List;

public class NetRetryStat {
	
	public String requestParams;
	public String netType;
	public long startTime;
	
	public List<Entry> entries;
	
	public Entry currentEntry;
	
	public NetRetryStat(Context context) {
		super();
		// The network type is read once here, so a network change between retries is not
		// reflected.
		netType = NetworkUtils.getNetworkTypeName(context);
		entries = new LinkedList<Entry>();
	}

	public void begin(NetworkRequest2 request){
		startTime = System.currentTimeMillis();
		requestParams = request != null? UrlEncodeUtils.urlEncode(request.getGetRequestParams()): null;
	}
	
	public void startEntry(String url){
		currentEntry = new Entry();
		// Example: begin at 1000 ms and startEntry at 1250 ms gives a startOffset of 250.
		currentEntry.startOffset = System.currentTimeMillis() - startTime;
		currentEntry.url = url;
	}
	
	public void endWithException(Exception e){
		recordException(e);
		// Cost is measured from the entry's own start: an attempt ending at 1900 ms with
		// startOffset 250 gives (900 - 250) = 650.
		currentEntry.totalCost = (System.currentTimeMillis() - startTime) - currentEntry.startOffset;
		entries.add(currentEntry);
		currentEntry = null;
	}
	
	public void setErrorCode(int code){
		if(currentEntry != null){
			currentEntry.errorCode = code;
			// Same formula as totalCost, but taken when the error code arrives rather than when
			// the entry closes.
			currentEntry.endOffset = (System.currentTimeMillis() - startTime) - currentEntry.startOffset;
		}
	}
	
	public void setResponseInfo(int httpCode, String requestData, String responseData){
		if(currentEntry != null){
			currentEntry.statusCode = httpCode;
			currentEntry.responseData = UrlEncodeUtils.urlEncode(responseData);
			currentEntry.requestData = UrlEncodeUtils.urlEncode(requestData);
		}
	}

	private void recordException(Exception e) {
		String message;
		if(e != null){
			// The same "code:message" form as the network quality reports.
			message = ErrorClassifier.classify(e) + ":" + e.getMessage();
		}
		else {
			message = "";
		}
		currentEntry.exceptionMessage = message;
	}
	
	public static class Entry{
		public int statusCode;
		public String requestData;
		public String responseData;
		public String exceptionMessage;
		public int errorCode;
		public long startOffset;
		public long endOffset;
		public long totalCost;
		public String url;
		
		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append(statusCode).append("|")
			.append(requestData).append("|")
			.append(responseData).append("|")
			.append(exceptionMessage).append("|")
			.append(errorCode).append("|")
			.append(startOffset).append("|")
			.append(endOffset).append("|")
			.append(totalCost).append("|")
			.append(url).append(";");
			return sb.toString();
		}
	}
	
	
	
}

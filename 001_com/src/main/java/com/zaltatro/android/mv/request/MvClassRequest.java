/*
 * Fetches one page of MVs for a filter. requestClasses stores the filter and page size in fields
 * that the handler reads later. It registers the handler as both the network listener and the
 * response callback, and after execution passes the raw bytes and filter.cacheKey to MvListParser.
 * The handler also times the request and dispatches a SongTimeTask when a 200 or 206 code was
 * seen. Because filter, pageSize, startTime and endTime are instance fields, calls made at the
 * same time on one instance share them.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.mv.MvFilterModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestFlags.Marker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.statistics.kpi.SongTimeTask;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

/**
 * 按分类获取mv列表
 */
public class MvClassRequest {
	
	private long startTime;
	private long endTime;
	private Context context;
	private String hash;
	private MvListParser cacheReader;
	/**
	 * The parser is created once per instance with the hash and reused for every page.
	 */
	public MvClassRequest(Context context, String hash) {
		this.hash = hash;
		this.context = context;
		cacheReader = new MvListParser(true, context, hash); 
	}

	private MvFilterModel.Filter filter;
	private int pageSize;

	/**
	 * 分页获取mv信息
	 * @return MvListResponse
	 */
	public MvListResponse requestClasses(MvFilterModel.Filter filter,int page,int pageSize){
		// These assignments must come before execution, because getResponseData reads
		// filter.cacheKey and pageSize.
		this.filter = filter;
		this.pageSize = pageSize;
		MvListResponse classResponse = new MvListResponse();
		Hashtable<String, Object> params = new Hashtable<String, Object>(0);
		params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
		params.put("type", filter.type);
		params.put("ids", UrlEncodeUtils.urlEncode(filter.ids));
		// page is zero-based for callers but sent one-based: page 0 is sent as 1.
		params.put("page", page + 1);
		params.put("pagesize", pageSize);
		params.put("year", filter.year);
		ClassRequest request = new ClassRequest();
		ClassResponseHandler responseHandler = new ClassResponseHandler(hash);
		RequestExecutor2 executor = RequestExecutor2.create();
		request.setParams(params);
		executor.setNetworkListener(responseHandler);
		
		try {
			// Exceptions are swallowed so that parsing still runs, possibly with no data.
			executor.execute(request, responseHandler);
		} catch (Exception e) {
		}
		responseHandler.getResponseData(classResponse);
		
		return classResponse;
	}

	public class ClassRequest extends ProtocolRequest implements Marker{

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_MVMODULE_URL_TAGMVV2;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

        @Override
        public String getRequestModuleName() {
            return "MvClass";
        }		
	}
	
	public class ClassResponseHandler extends AbsResponseCallback<MvListResponse> implements NetworkListener{
		
		/**
		 * 分类网络数据
		 */
		private byte[] data;
		
		/**
		 * Writes the outer instance's hash field, which the constructor has already set to the
		 * same value.
		 */
		public ClassResponseHandler(String hash){
			MvClassRequest.this.hash = hash;
		}
		
		@Override
		public void getResponseData(MvListResponse obj) {
			// When the parser returns null, the result gets no list and hasMore is set to true.
			MvListResponse tempResponse = cacheReader.parseMvList(filter.cacheKey,data,pageSize);
			if(tempResponse != null){
				obj.setTotal(tempResponse.getTotal());
				obj.setMvList(tempResponse.getMvList());
			}else{
				obj.setHasMore(true);
			}
		}

		@Override
		public void setContent(byte[] data) {
			// Null or empty content is ignored and earlier data, if any, is kept.
			if(data != null && data.length > 0){
				this.data = data;
			}
		}

		@Override
		public void onConnectSuccess() {
			
		}

		@Override
		public void onRequestStart() {
			startTime = System.currentTimeMillis();
		}

		@Override
		public void onResponseCode(int statusCode) {
			// endTime is recorded only for 200 or 206; otherwise it keeps an earlier value from
			// before startTime, and no timing is sent.
			if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT){
				endTime = System.currentTimeMillis();
			}
		}

		@Override
		public void onRequestEnd() {
    		// For example, a start at 1000 ms and an end at 1350 ms dispatches a SongTimeTask of
    		// 350 ms.
    		if(endTime - startTime  > 0){
    			StatisticsDispatcher.dispatch(new SongTimeTask(KGApplication.getContext(),endTime - startTime));
    		}
		}

		@Override
		public void onReadStart() {
		}		
	}	
}

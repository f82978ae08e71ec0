/*
 * Fetches a list of downloadable EQ packages from the ViperEQ module. fetchViperList sends a GET
 * request with the platform and version code, and ViperListParser keeps the body delivered through
 * setContent. parseList then turns the entries of data.list into ViperDownloadInfo objects stored
 * on a ViperDownloadResponse. The response is returned even when the request or parsing fails, in
 * which case setDownloadInfos is never called.
 */
package com.zaltatro.android.app.eq.net;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.entity.ViperDownloadInfo;
import com.zaltatro.android.app.eq.entity.ViperDownloadResponse;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViperListFetcher{
	
	/**
	 * Any exception from the executor or the parser is printed and swallowed, so callers must
	 * check the returned response rather than catch errors.
	 */
	public ViperDownloadResponse fetchViperList() {
		 ViperListRequest request = new ViperListRequest();
		 ViperDownloadResponse result = new ViperDownloadResponse();
	     ViperListParser parser = new ViperListParser();
	     try {
	         RequestExecutor2.create().request(request, parser);
	         parser.getResponseData(result);
	     } catch (Exception e) {
	        e.printStackTrace();
	     }
	     return result;
	}
	
	private  class ViperListRequest extends ProtocolRequest {
		 
	  	 public ViperListRequest(){
	  		 initParams();
	  	 }
	  	 
	  	 private void initParams() {
	  		 params = new Hashtable<String, Object>();
	  		 params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
	  		 params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
	  	 }
	  	 
	  	 @Override
	  	 public ConfigKey getConfigKey() {
	  		 return AppConfigKeys.LISTEN_UTILMODULE_SOUND_BANNER;
	  	 }
	  	 
	  	 @Override
	  	 public HttpEntity getPostRequestEntity() {
	  		 return null;
	  	 }
	  	 
	  	 //GET method
	  	 @Override
	  	 public String getRequestType() {
	  		return "GET";
	  	 }
	  	 
	   @Override
	   public String getRequestModuleName() {
	       return "ViperEQ";
	   }
    }

	private  class ViperListParser implements ResponseCallback<ViperDownloadResponse> {

		private String body;

		@Override
	    public void setContent(byte[] data) {
	        if(data != null && data.length > 0){
	        	// Uses the platform default charset; a null or empty payload keeps the earlier
	        	// body, which is null for a fresh parser.
	        	body = new String(data);
	        }
	    }
		
		@Override
		public void onResponseBody(int statusCode, String errorMessage, int expression,
				byte[] bodyBuffer) {
		
		}  

		@Override
		public void onResponseHeaders(int statusCode, String errorMessage, int expression,
				Header[] headers) {
		
		}
		 
	    @Override
	    public void getResponseData(ViperDownloadResponse responseData) {
	    	// Parses whatever setContent stored, so it is meaningful only after the request has
	    	// run.
	    	parseList(responseData, body);
	    }
	    
	    @Override
	    public ResponseTypeChecker.ResponseChecker getResponseType() {
	        return ResponseTypeChecker.ResponseChecker.xmlChecker;
	    }
	     
	    private void parseList(ViperDownloadResponse responseData, String content) {

		    try {
		    	if (DebugLog.isDebug) {
		            DebugLog.debug("sound_dev", "protocol info : " + content);
		        }
		    	
		        JSONObject json = new JSONObject(content);
		        // A missing status throws JSONException and a status other than 1 returns quietly;
		        // in both cases the download list is never set.
		        if (json.getInt("status") != 1) {
		            return;
		        }

		        // Expects the nested shape {"data": {"list": [...]}}, unlike ViperItemFetcher,
		        // which reads the array directly from data.
		        JSONObject objData = json.getJSONObject("data");
		        JSONArray objPackages = objData.getJSONArray("list");
		        List<ViperDownloadInfo> downloadInfos = new ArrayList<ViperDownloadInfo>(objPackages.length());
		        for (int i = 0; i < objPackages.length(); i++) {
                    ViperDownloadInfo downloadInfo = ViperDownloadInfo.fromJson(objPackages.getJSONObject(i));
		            // Entries for which fromJson returns null are dropped instead of being stored
		            // as nulls.
		            if (downloadInfo != null) {
		            	
		            	if (DebugLog.isDebug) {
		            		DebugLog.info("sound_dev", "download info :" + downloadInfo.toString());
		            	}
		            	
		                downloadInfos.add(downloadInfo);
		            }
		        }
		        // The list is set only after every element has parsed; one malformed element
		        // throws and loses the entire list.
		        responseData.setDownloadInfos(downloadInfos);

		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
	    }
	}
}

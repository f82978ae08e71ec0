/*
 * Fetches the details of one sound item, selected by id, from the "viper_car" module.
 * fetchViperCar sends a GET request with the platform, version code and id. ViperCarParser keeps
 * the raw body passed to setContent, and getResponseData then parses it into a ViperCarResult
 * whose item comes from ViperItem.fromJson. The result object is returned whenever the method
 * returns normally. getItem stays null when the request throws, when status is 0 or missing, or
 * when data is absent.
 */
package com.zaltatro.android.app.eq.net;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ViperCarFetcher2 {
	
	public ViperCarResult fetchViperCar(int carId) {
		 final ViperCarResult result = new ViperCarResult();
		 final ViperCarRequest request = new ViperCarRequest(carId);
		 final ViperCarParser callback = new ViperCarParser();
		 try {
			 RequestExecutor2.create().request(request, callback);
			 callback.getResponseData(result);
		 } catch (Exception e) {
		    e.printStackTrace();
		 }
		 return result;
	}
	
	
	private class ViperCarRequest extends ProtocolRequest {
		 
	  	 public ViperCarRequest(final int carId) {
	  		 params = new Hashtable<String, Object>();
	  		 params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
	  		 params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
	  		 // The id goes into the query as an Integer alongside the platform and version code.
	  		 params.put("id", Integer.valueOf(carId));
	  	 }

	  	 @Override
	  	 public ConfigKey getConfigKey() {
	  		 return AppConfigKeys.LISTEN_UTILMODULE_SOUND_INFO;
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
	  		return "viper_car";
	  	 }
    }

	private class ViperCarParser implements ResponseCallback<ViperCarResult> {

		private String body;

		@Override
	    public void setContent(byte[] data) {
	        if(data != null && data.length > 0){
	        	// Decodes with the platform default charset, unlike the explicit UTF-8 used by
	        	// SplashConfigFetcher; an empty payload keeps the earlier body.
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
	    public void getResponseData(ViperCarResult responseData) {
	    	try {
		    	 JSONObject root = new JSONObject(body);
		    	 // Follows the same status rule as the splash parser: 0 or missing stops parsing,
		    	 // and any other value is stored as 1. The private fields are reachable because
		    	 // both classes are nested here.
		    	 responseData.status = root.optInt("status", 0);
		    	 if(responseData.status == 0) return;
				 responseData.status = 1;		    	
		    	 JSONObject data = root.optJSONObject("data");
		    	 // A status-1 reply without a data object leaves item null.
		    	 if(data == null) return;
		    	 responseData.item = ViperItem.fromJson(data);
		     } catch (JSONException e) {
		    	 e.printStackTrace();
		     }
	    }
	    
	    @Override
	    public ResponseTypeChecker.ResponseChecker getResponseType() {
	        return ResponseTypeChecker.ResponseChecker.xmlChecker;
	    }
	}    
	
	public static class ViperCarResult {
    	/**
    	 * status has no getter, so a caller can tell success only from getItem returning non-null.
    	 */
    	private ViperItem item;
    	private int status;
    	public ViperCarResult(){}
    	public ViperItem getItem() { return item; }
	}
}

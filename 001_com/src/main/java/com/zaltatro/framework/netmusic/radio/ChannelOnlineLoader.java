/*
 * Fetches live listener counts for radio channels and writes them back into the caller's Channel
 * list. load posts the channels' fmid and fmtype pairs, then hands the same list to
 * OnlineCountCallback. The callback matches each returned entry by fmid and fmtype and sets that
 * channel's online count as a string. The request builder and the callback share this one list,
 * and it is changed in place; on a request or JSON error it is cleared.
 */
package com.zaltatro.framework.netmusic.radio;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOnlineLoader {
	
	private ArrayList<Channel> channels;
	private Context context;
	/**
	 * Sent unchanged as reqtype in the request body.
	 */
	private int requestType;
	
	public ChannelOnlineLoader(Context context, ArrayList<Channel> channelList,int requestType) {
        this.channels = channelList;
        this.context = context;
        this.requestType = requestType;
    }
	
	public void load()
    {
        OnlineCountRequest onlineCountRequest = new OnlineCountRequest();
        OnlineCountCallback onlineCountCallback = new OnlineCountCallback();
        RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
        try
        {
            requestExecutor2.request(onlineCountRequest, (ResponseCallback) onlineCountCallback);
            // Parsing runs only after request returns normally, and it updates the same list
            // object that was given to the constructor.
            onlineCountCallback.getResponseData(channels);
        }
        catch (Exception exception)
        {
        	// Any failure empties the caller's list, so callers see an empty list after an error.
        	channels.clear();
            exception.printStackTrace();
        }
    }
	
	private class OnlineCountCallback extends AbsResponseCallback<ArrayList<Channel>>
    {

        @Override
        public void getResponseData(ArrayList<Channel> channels)
        {
        	if(DebugLog.isDebug)
				DebugLog.debug("dev_alpha"  , "mJsonString:" + responseString);
            if (!TextUtils.isEmpty(responseString))  {
            try
            {
            	JSONObject result = new JSONObject(responseString);
            	// Any status other than 1 leaves the list exactly as it was.
            	if(result.getInt("status") == 1){
            		JSONArray array = result.getJSONObject("data").getJSONArray("info");
            		for (int i = 0; i < array.length(); ++i) {
            			int fmid = array.getJSONObject(i).getInt("fmid");
            			int fmtype = array.getJSONObject(i).getInt("fmtype");
            			int onlineCount = array.getJSONObject(i).getInt("online_user");
            			// Linear search: only the first channel with the same fmid and fmtype is
            			// updated, and channels absent from the reply keep their old count.
            			for(int j = 0; j < channels.size(); j++){
            				Channel channel = channels.get(j);
            				if(channel.getFmId() == fmid && channel.getFmType() == fmtype){
            					channel.setOnlineCount("" + onlineCount);
            					break;
            				}
            			}
            		}
            	}
            }
            catch (JSONException jsonexception)
            {
                // A missing field in any entry throws here, clearing the whole list even when
                // earlier entries were already applied.
                channels.clear();
                jsonexception.printStackTrace();
            }
            }
        }

        public OnlineCountCallback()
        {
        }
    }

	private class OnlineCountRequest extends ProtocolRequest {
		@Override
		public HttpEntity getPostRequestEntity() {	
			JSONObject result = new JSONObject();
			try {
				String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
				String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
				// The key is the MD5 of a fixed prefix followed by clientver and clienttime. For
				// example, clientver "8990" and clienttime "12345" hash the prefix followed by
				// "899012345".
				String ksy = "FM_ONLINE_SALT_PLACEHOLDER" + clientver + clienttime;
				String key = new Md5Helper().getMd5(ksy);
				result.put("clientver",  clientver);
				result.put("clienttime",  clienttime);
				result.put("key",  key);
				
				result.put("reqtype", requestType);
				JSONArray array = new JSONArray();
				try {
					for(int i =0; i < channels.size(); i++){
						// Channels whose fmid or fmtype is 0 or negative are left out of fminfo,
						// though the reply is still matched against every channel in the list.
						if(channels.get(i).getFmId() > 0 && channels.get(i).getFmType() > 0){
							JSONObject object = new JSONObject();
							object.put("fmid", channels.get(i).getFmId());	
							object.put("fmtype", channels.get(i).getFmType());
							array.put(object);			
						}
					}					 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result.put("fminfo",  array);
				
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			String resultStr = result.toString();
			StringEntity entity = null;
			try {
				entity = new StringEntity(resultStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (DebugLog.isDebug) {
					DebugLog.error("dev_gamma", "JsonRequestPackage getPostRequestEntity error");
				}
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return null;
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_FM_URL_ONLINE_USER;
		}
    }
}

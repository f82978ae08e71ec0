/*
 * Loads the list of radio channel classes from the server and turns the JSON reply into
 * RadioChannel objects. requestChannelClasses builds a POST request with a signed JSON body and
 * runs it through RequestExecutor2. The ChannelClassCallback then decodes the raw bytes in
 * setContent, may write them to the on-disk cache, and parses the "data" array in getResponseData.
 * The request, the callback and the cache writer are inner classes, so they read the loader's
 * context, cacheNow and writeCache fields while the call is in progress.
 */
package com.zaltatro.framework.netmusic.radio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.channel.model.RadioChannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelClassLoader
{
	/**
	 * Static, so it is shared by every loader instance; the cache writer sets it after a status-0
	 * reply or after a status-1 cache pass that throws nothing.
	 */
	private static boolean cacheWritten = false;
	/**
	 * Set only by loadAll and never cleared, so once it is set, every later response on this
	 * instance runs the cache writer inline inside setContent.
	 */
	private boolean cacheNow = false;
	/**
	 * The cache writer reads this when it runs, not when it is created, so it sees the value from
	 * the latest requestChannelClasses call.
	 */
	private boolean writeCache = false;
	
	private final Context context;

	public ChannelClassLoader(Context context)
	{
		this.context = context;
	}

    public void loadAll() {
        // Must be set before the request runs, because setContent checks it while the response is
        // being handled.
        cacheNow = true;
        requestChannelClasses(true, "未知来源");
    }

    /**
     * @return null表示未加载到数据
     */
    public ArrayList<RadioChannel> requestChannelClasses(boolean writeCache, String source)
    {
        // Stored in a field rather than passed along, because ChannelClassCacheWriter reads it
        // from the outer instance.
        this.writeCache = writeCache;
        ChannelClassRequest request = new ChannelClassRequest();
        ChannelClassCallback callback = new ChannelClassCallback(source);
        
        ArrayList<RadioChannel> result = new ArrayList<RadioChannel>();
        RequestExecutor2 executor = RequestExecutor2.create();
        // Network exceptions are swallowed, and the parse below still runs on whatever the
        // callback holds; with no body it adds nothing and the method returns null.
        try {
            executor.execute(request, callback);
        } catch (Exception e) {
        }
        callback.getResponseData(result);
        // An empty parse result is reported as null, never as an empty list, matching the javadoc.
        return result.size() > 0 ? result : null;
    }
	
	class ChannelClassCallback extends AbsResponseCallback<ArrayList<RadioChannel>>
	{
		private final String source;
		
		public ChannelClassCallback(String source){
		    this.source = source;
		}
		
		/**
		 * Fills the caller's list from responseString; an empty body, status 0 or a malformed
		 * top-level object leaves the list unchanged.
		 */
		@SuppressLint("DefaultLocale")
		@Override
		public void getResponseData(ArrayList<RadioChannel> result)
		{
			if(TextUtils.isEmpty(responseString)){
				return;
			}
			
			try {
				JSONObject json = new JSONObject(responseString);
				int status = json.getInt("status");
				// Only status 0 is treated as "no data"; any other status value goes on to read
				// the "data" array.
				if (status == 0)
				{
					return;
				}
				JSONArray array = json.getJSONArray("data");
				if(array != null && array.length() > 0){
					int classCount = array.length();
					for(int i = 0; i < classCount; i++){
						JSONObject jsonClass = null;
						try{
							// An array element that is not an object is skipped without stopping
							// the loop.
							jsonClass = array.getJSONObject(i);
						}catch(JSONException e){
							continue;
						}
						
						RadioChannel channelClass = new RadioChannel();
						
						// The object is added only after both classId and className parse; if
						// either is missing the entry is logged and dropped.
						try {
						    channelClass.setSource(source);
							channelClass.setClassId(jsonClass.getInt("classId"));
							channelClass.setClassName(jsonClass.getString("className"));
							result.add(channelClass);
						}catch (Exception e) {
							if(DebugLog.enabled){
								DebugLog.error("电台分类数据字段解析错误" + e.toString());
							}
						} 
					}
				}
			} catch (JSONException e) {
				if(DebugLog.enabled){
					DebugLog.error("电台分类解析错误" + e.toString());
				}
			}
		}
		
		/**
		 * Decodes the body as UTF-8 into responseString, which getResponseData parses later; null
		 * or empty data leaves the previous value in place.
		 */
		@Override
		public void setContent(byte[] data)
		{
			if(data == null || data.length <= 0){
				return;
			}
			
			try {
				responseString = new String(data, "UTF-8");
				Runnable task = new ChannelClassCacheWriter(data, responseString);
				// The writer is always constructed but runs only when cacheNow is set; it then
				// runs on the calling thread, before parsing.
				if(cacheNow){
				    task.run();
				}
			} catch (UnsupportedEncodingException e) {
				
			}
		}
	}
	
	class ChannelClassCacheWriter implements Runnable{
		private byte[] data;
		private String json;	
		public ChannelClassCacheWriter(byte[] data, String json){
			this.data = data;
			this.json = json;
		}
		
		@Override
		public void run()
		{
			// Locks on the class object, so cache writes from all loader instances are serialised.
			synchronized(ChannelClassCacheWriter.class){
				if(writeCache && !TextUtils.isEmpty(json)){
					int status = 0;
					try {
						status = new JSONObject(json).getInt("status");
						// A status-0 reply counts as handled (the flag is set) without touching
						// the file.
						if(status == 0){
							cacheWritten = true;
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// If the JSON failed to parse, status is still 0 and nothing is written; only
					// status 1 reaches the file code.
					if(status == 1){
						try{
							FileUtils.prepareFile(CommonConstants.CACHE_ROOT_DIR+"/viper/.channel/channelclass", 0);
							
							byte[] cache = FileUtils.readBytes(CommonConstants.LOCAL_ROOT_DIR+".channel/channelclass");
							String cacheJson = new String(cache, "UTF-8");
							// The file is rewritten only when its text differs from the new reply,
							// so an identical response causes no disk write.
							if(!json.equals(cacheJson)){
								FileUtils.writeBytes(CommonConstants.CACHE_ROOT_DIR+"/viper/.channel/channelclass", data);
								if(DebugLog.enabled){
								    DebugLog.info("电台分类数据写入缓存");
								}
							}

							cacheWritten = true;
							
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}
				}
			}
		}
	}
	
	class ChannelClassRequest extends ProtocolRequest{

		@Override
		public String getRequestType()
		{
			return "POST";
		}

		@Override
		public ConfigKey getConfigKey()
		{
			return AppConfigKeys.LISTEN_FM_URL_CLASSLIST;
		}

		@Override
		public String getRequestModuleName()
		{
			return "RadioGetChannelClassList";
		}

		@Override
		public String getGetRequestParams() {
			return null;
		}

        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject jsonObj = new JSONObject();
            try
            {
                String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
                String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);

                // The key is the MD5 of appId, appKey, version code and time in seconds
                // concatenated; for example, 12345678 ms gives clientTime "12345", which is
                // appended last.
                String clientVer = String.valueOf(DisplayUtils.getVersionCode(context));
                String mid = StringUtils.toMid(DisplayUtils.getDeviceId(context));
                String clientTime = String.valueOf(System.currentTimeMillis() / 1000);
                String keyStr = appId + appKey + clientVer + clientTime;
                Md5Helper md5Helper = new Md5Helper();
                String key = md5Helper.getMd5(keyStr);

                jsonObj.put("appid", appId);
                jsonObj.put("clientver", clientVer);
                jsonObj.put("mid", mid);
                jsonObj.put("clienttime", clientTime);
                jsonObj.put("key", key);
                jsonObj.put("platform", "android");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // 以字符串格式向服务器提交数据
            StringEntity entity = null;
            // The body is the JSON object's text; if a put failed above, the fields added before
            // the failure are still sent.
            String json = jsonObj.toString();
            try
            {
                entity = new StringEntity(json, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                if(DebugLog.enabled){
                    DebugLog.logTagged("BLUE", "JsonRequestPackage getPostRequestEntity error");
                }
                e.printStackTrace();
            }
            return entity;
        }
	}
}

/*
 * Looks up the MV that matches a song and reports its SD hash. fetchMvInfo records the request
 * type in a loader field, then runs an MvInfoRequest through RequestExecutor2 with an
 * MvInfoParser. Both inner classes read that field: the request uses it to pick the body and URL,
 * and the parser uses it to pick the response layout. Because the type is shared loader state,
 * concurrent fetches on one loader would see each other's type.
 */
package com.zaltatro.android.mv.request;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MvInfoLoader
{
	/**
	 * Read later by MvInfoRequest and MvInfoParser: 1 posts a hash, 2 posts a filename, and 3
	 * posts a hash plus an optional album audio id.
	 */
	int requestType;

	public MvListResponse fetchMvInfo(int requestType, String strParam, long albumAudioId)
	{
	      this.requestType = requestType;

	      MvListResponse mvInfo = new MvListResponse();
	      MvInfoRequest mvInfoRequest = new MvInfoRequest(strParam);
	      // Only values above zero reach the body, so zero leaves album_audio_id out.
	      mvInfoRequest.setAlbumAudioId(albumAudioId);
	      
	      MvInfoParser parser = new MvInfoParser();
	      RequestExecutor2 executor = RequestExecutor2.create();
	      try
	      {
	        executor.execute(mvInfoRequest, parser);
	      }
	      catch (Exception e)
	      {
	        // If execute throws, mvInfo is null. parseResponse then either stops at an empty
	        // response or hits the null inside its try and returns false, so the caller receives
	        // null.
	        mvInfo = null;
	      }
	      parser.getResponseData(mvInfo);
	      return mvInfo;
	}
	/**
	 * Same flow as the overload above, but albumAudioId stays 0, so a type 3 request sends only
	 * the hash.
	 */
	public MvListResponse fetchMvInfo(int requestType, String strParam)
	{

		this.requestType = requestType;
		
		MvListResponse mvInfo = new MvListResponse();
		MvInfoRequest mvInfoRequest = new MvInfoRequest(strParam);
		MvInfoParser parser = new MvInfoParser();
		RequestExecutor2 executor = RequestExecutor2.create();
		try
		{
			executor.execute(mvInfoRequest, parser);
		}
		catch (Exception e)
		{
			mvInfo = null;
		}
		parser.getResponseData(mvInfo);
		return mvInfo;
	}


	
	public class MvInfoParser extends AbsResponseCallback<MvListResponse>
	{
		public MvInfoParser()
		{}
		
		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType()
		{
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}
		
		@Override
		public void getResponseData(MvListResponse mvListResponse)
		{
			parseResponse(mvListResponse);
		}
		
		public boolean parseResponse(MvListResponse mvInfo){
			
			// With no response text, mvInfo keeps the empty list it was constructed with.
			if(null==responseString || TextUtils.isEmpty(responseString))
				return false;
			
			try {
				JSONObject root = new JSONObject(responseString);
				// A missing or empty status returns false without touching mvInfo. Any status
				// other than "1" sets an empty list, leaves status at its default and returns
				// true.
				if(TextUtils.isEmpty(root.optString("status"))){
					return false;
				}
				
				if (!"1".equalsIgnoreCase(root.getString("status"))){
					mvInfo.setMvList(new ArrayList());
					return true;
				}
				mvInfo.status = 1;
				ArrayList list = new ArrayList();
				
				// For type 1, data is an array of arrays, and only the first inner array is
				// scanned.
				if(requestType==1){//根据歌曲hashid匹配MV
					JSONArray array=null;
					JSONArray arr2=root.getJSONArray("data");
					if(arr2!=null && arr2.length()>0){
						array = arr2.getJSONArray(0);
					}
					// Stops at the first entry with a non-empty sd_hash, so the list holds at most
					// one MV.
					for (int i = 0; array!=null && i < array.length(); i++) {
						JSONObject data = (JSONObject) array.get(i);
						if(!TextUtils.isEmpty(data.optString("sd_hash"))){
							MV mv = new MV("");
							mv.setSdHash(data.getString("sd_hash"));
							list.add(mv);
							break;
						}
					}
				}else {//其他匹配方式，data直接为MV数组
					// Here data is itself the array of MV objects; a missing data key throws and
					// the method returns false.
					JSONArray array=root.getJSONArray("data");
					for (int i = 0; array!=null && i < array.length(); i++) {
						JSONObject data = (JSONObject) array.get(i);
						if(!TextUtils.isEmpty(data.optString("sd_hash"))){
							MV mv = new MV("");
							mv.setSdHash(data.getString("sd_hash"));
							list.add(mv);
							break;
						}
					}
				}
				mvInfo.setMvList(list);
				
			}catch (Exception e) {
				// Any failure, such as a non-object element, returns false; status may already be
				// 1 while the list is unchanged.
				return false;
			}
			
			
			return true;
		}
		
		
	}

	
	
	public class MvInfoRequest extends BaseMvRequest
	{
		String keyword;
		long albumAudioId;
		public MvInfoRequest(String strParam)
		{
			this.keyword = strParam;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public HttpEntity getPostRequestEntity()
		{
			StringEntity stringEntity=null;
			try
			{
				if(requestType==1){
					JSONArray  js=new JSONArray();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("hash",keyword);	
					js.put(jsonObject);
					// Adds data to the params object built when this request was constructed; a
					// requestType outside 1 to 3 sends only the base fields.
					super.params.put("data", js);
				}else if (requestType==2) {
					JSONArray  js=new JSONArray();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("filename", keyword);	
					js.put(jsonObject);
					super.params.put("data", js);
				}
				else if (requestType==3) {
	              JSONArray  js=new JSONArray();
	              JSONObject jsonObject = new JSONObject();
	              jsonObject.put("hash", keyword);  
	              if(albumAudioId > 0)
	              {
	                jsonObject.put("album_audio_id", albumAudioId);
	              }
	              js.put(jsonObject);
	              super.params.put("data", js);
	            }
				stringEntity = new StringEntity(params.toString(), "UTF-8");
			}catch (Exception e) {
				e.printStackTrace();
			}
			return stringEntity;
		}
		
		
		@Override
		public String getUrl()
		{
			// Type 2 uses the filename search URL; every other type uses the MV search URL.
			if(requestType==1)
				return ConfigManager2.getInstance().getString(ListenConfigKeys.listenSearchmoduleUrlMv);
			else if (requestType==2) {
				return ConfigManager2.getInstance().getString(AppConfigKeys.mvFilenameSearchUrl);
			}
			else{
				return ConfigManager2.getInstance().getString(ListenConfigKeys.listenSearchmoduleUrlMv);
			}
		}
		
		public String getRequestType()
		{
			return "POST";
		}
		
		public String getRequestModuleName()
		{
			return "MV";
		}
		
		public String getGetRequestParams()
		{
			return null;
		}
		
		public Header[] getHttpHeaders()
		{
			return null;
		}

		public void setAlbumAudioId(long albumAudioId) {
			this.albumAudioId = albumAudioId;
		}
	}
}

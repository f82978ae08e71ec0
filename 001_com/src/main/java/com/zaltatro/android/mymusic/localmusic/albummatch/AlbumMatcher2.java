/*
 * Sends each local track's song and singer name to the configured album-match service and turns
 * the reply into one BaseInfo per track, in the same order as the tracks. The constructor builds
 * requestArray once from the track list. matchAlbums pairs an AlbumMatchPackage, whose POST body
 * carries requestArray, with an AlbumMatchResponse, which compares each returned album against
 * musicList. It reads the parsed result from the callback as soon as execute returns. Entry i of
 * the result belongs to track i, so musicList and requestArray must keep the same order.
 */
package com.zaltatro.android.mymusic.localmusic.albummatch;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.model.BaseInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地音乐专辑封面匹配
 */
public class AlbumMatcher2 {
    /**
     * Tracks whose order maps response entries back to songs; the constructor replaces this with
     * the caller's list, and the parser reads each track's singer and album name by index.
     */
    private List<KGMusic> musicList = new java.util.ArrayList<KGMusic>();
    /**
     * One {audio_name, author_name} object per track, in list order, sent as the request's "data"
     * field.
     */
    private JSONArray requestArray = new JSONArray();
    
    /**
     * A null or empty list leaves requestArray empty; if a JSONException is thrown, the array
     * keeps only the objects added before it.
     */
    public AlbumMatcher2(List<KGMusic> musics) {
        this.musicList = musics;
        if (musics != null && !musics.isEmpty()) {
            try {
                for (KGMusic music : musics) {
                    JSONObject object = new JSONObject();
                    object.put("audio_name", music.getAudioName());
                    object.put("author_name", music.getAuthorName());
                    requestArray.put(object);
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Returns one BaseInfo per track, an empty list when the reply is empty, its status is not 1
     * or its entry count differs from the track count, and null when execute or parsing throws.
     */
    public List<BaseInfo> matchAlbums()
    {
        AlbumMatchPackage request = new AlbumMatchPackage();
        AlbumMatchResponse response = new AlbumMatchResponse();
        List<BaseInfo> infoList = new ArrayList<BaseInfo>(); 
        RequestExecutor2 executor2 = RequestExecutor2.create();
        try {
			executor2.execute(request, (ResponseCallback) response);
			response.getResponseData(infoList);
			return infoList;
		} catch (Exception e) {
			DebugLog.logException(e);
			if(DebugLog.isDebug)
				DebugLog.logError("TIMON","异常:"+e.getMessage());
		}
		return null;
    }
    
    /**
     * 专辑匹配返回数据处理
     */
    private class AlbumMatchResponse extends AbsResponseCallback<List<BaseInfo>>  {

		@Override
		public void getResponseData(List<BaseInfo> infoList) {
			if (!TextUtils.isEmpty(responseString)) {
                try {
                	JSONObject jsonObj = new JSONObject(responseString);
                	int status = jsonObj.optInt("status");
                	// Status 0 only logs; any status other than 0 or 1 also falls through, so
                	// infoList stays empty in both cases.
                	if(status==0){
                		if(DebugLog.isDebug)
                			DebugLog.logError("TIMON","异常");
                		return;
                	}else if(status==1){
                		JSONArray dataArray = jsonObj.getJSONArray("data");
                		// Parsing happens only when there is exactly one data entry per requested
                		// track, because index i is also used in musicList.get(i).
                		if(dataArray!=null&&dataArray.length()==musicList.size()){
                			 for(int i=0;i<dataArray.length();i++){
                				 String objString = dataArray.getString(i);//每首歌曲的所有专辑信息
                				 BaseInfo info = new BaseInfo();
                				 int same = 0;//0:不相等，1:相等
                				 // An entry that is not a JSON array, such as null or an object,
                				 // still yields an empty BaseInfo, so later positions stay
                				 // aligned.
                				 if(objString.startsWith("[")&&objString.endsWith("]")){
                					 JSONArray subAlbumArray = dataArray.getJSONArray(i);
                					 if(subAlbumArray!=null&&subAlbumArray.length()>0){
                						 JSONObject secondObj = null;
                						 // Candidates must be published and have a first author
                						 // whose name contains the track's singer; for example,
                						 // with singer "A" and album "X", a candidate by "A B"
                						 // with album "X live" is taken at once, while one by "A"
                						 // with album "Y" is kept only as the fallback.
                						 for(int j=0;j<subAlbumArray.length();j++){
                							 JSONObject albumObj = subAlbumArray.getJSONObject(j);
                							 // A new BaseInfo for every candidate means nothing
                							 // from a skipped candidate survives; after a full
                							 // loop without a break, info is the empty object from
                							 // the last pass.
                							 info = new BaseInfo();
                							 if(albumObj==null)continue;
                							 String albumName = albumObj.optString("album_name");
                							 String authorName = null;
                							 JSONArray authorsArray = subAlbumArray.getJSONObject(j).optJSONArray("authors");
                							 if(authorsArray!=null&&authorsArray.length()>0){
                								 JSONObject authorObj = authorsArray.getJSONObject(0);
                								 authorName = authorObj.optString("author_name");
                							 }
                							 // A missing or non-numeric is_publish makes parseInt
                							 // throw, and the outer catch then stops all parsing,
                							 // leaving only the entries already added.
                							 int isPublish = Integer.parseInt(albumObj.optString("is_publish"));
                							 if(isPublish==1&&(!TextUtils.isEmpty(authorName)&&authorName.contains(musicList.get(i).getAuthorName()))){//已发布，歌手相同
                								 if(TextUtils.isEmpty(albumName)||!albumName.contains(musicList.get(i).getAlbumName())){//专辑为空和专辑不相等
                									 // Each later candidate that matches by singer
                									 // overwrites this, so the fallback is the last such
                									 // album in the array.
                									 secondObj = albumObj;
                									 continue;
                								 }else {//专辑相等
                									 same = 1;
                									 info.setInfoId(albumObj.optLong("album_id"));
													 info.setInfoCover(albumObj.optString("album_name"));
													 info.setInfoDesc(albumObj.optString("publish_date"));
													 info.setInfoUrl(albumObj.optString("sizable_cover"));
													 break;
												 }
                							 }
                						 }
                						 // The fallback is used only when no candidate matched on
                						 // both singer and album name.
                						 if(same==0&&secondObj!=null){//次优先
                							 info.setInfoId(secondObj.optLong("album_id"));
											 info.setInfoCover(secondObj.optString("album_name"));
											 info.setInfoDesc(secondObj.optString("publish_date"));
											 info.setInfoUrl(secondObj.optString("sizable_cover"));
                						 }
                					 }
                				 }
                				 // One entry is added for every data index, even when nothing
                				 // matched, so positions in infoList stay tied to musicList.
                				 infoList.add(info);
                			 }
                		}
                	}
                	
                } catch(Exception e) {
                	e.printStackTrace();
                }
            }
			
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			// The response is checked as JSON before getResponseData parses responseString.
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}
    	
		
    }
    
    /**
     * 专辑匹配请求
     */
    private class AlbumMatchPackage extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			// The POST target comes from this config key rather than a fixed URL.
			return AppConfigKeys.LISTEN_ALBUMMODULE_URL_LOCALMATCH;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getGetRequestParams() {
			return null;
		}

		/**
		 * Builds a JSON body with app id, version code, device mid, time in seconds, a signature
		 * key, the wanted fields and the track array, sent as UTF-8 application/json.
		 */
		@Override
		public HttpEntity getPostRequestEntity() {
			JSONObject jsonObj = new JSONObject();
			try {
				String platAppId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
				String platAppKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
				String clientVersion = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
				String clientMid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
				String clientTime = String.valueOf(System.currentTimeMillis() / 1000);
				// The app key itself is never sent; it only enters the MD5 key, made from app id +
				// app key + version code + clienttime, so the server can rebuild the same string
				// from the fields sent.
				String data = platAppId + platAppKey + clientVersion + clientTime;
				String key = new Md5Helper().getMd5(data);
				
				jsonObj.put("appid", platAppId);
				jsonObj.put("clientver", clientVersion);
				jsonObj.put("mid", clientMid);
				jsonObj.put("clienttime", clientTime);
				jsonObj.put("key", key);
				
				// Limits the reply to the album attributes that AlbumMatchResponse reads.
				jsonObj.put("fields", "album_name,album_id,publish_date,authors,sizable_cover,is_publish,category");
				jsonObj.put("data", requestArray);
			} catch (JSONException e) {
				DebugLog.logException(e);
			}
		        
			String jsonString = jsonObj.toString();
			StringEntity entity = null;
		   try { 
		        entity = new StringEntity(jsonString, "UTF-8");
		        entity.setContentType("application/json"); 
		   } catch (UnsupportedEncodingException e) {
		        if (DebugLog.isDebug) {
		            DebugLog.logMessage("AlbumMatch", "JsonRequestPackage ALBUM DETAIL getPostRequestEntity error");
		        }
		        DebugLog.logException(e);
		   }

		   // Null when UTF-8 encoding is rejected, since the assignment then never happens.
		   return entity;
		}

    	
    	
    }

    
}

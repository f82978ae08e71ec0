/*
 * Loads one page of playlists related to a song through a signed JSON POST and parses the reply
 * into a SingerApi.BillsResponse of BillsClassificationItem. loadBills runs the request through
 * RequestExecutor2 with a BillsResponseListener, logs the elapsed time in debug builds, and then
 * asks the listener to fill the response from the reply text it received. Cover URLs are resized
 * to the screen size level while parsing. Errors are swallowed, so the caller always gets a
 * response object, possibly untouched.
 */
package com.zaltatro.android.app.player.domain.rec;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedMvBillsLoader {

	/**
	 * The audio id, hash and page are sent unchanged in the request body; the page size is fixed
	 * at 20.
	 */
	private int page;
	private String audioId;
	private String hash;
	private Context context;
	
	public RelatedMvBillsLoader(Context context,String audioId,String hash,int page){
		super();
		this.context = context;
		this.audioId = audioId;
		this.hash = hash;
		this.page = page;
	}
	
	public SingerApi.BillsResponse loadBills() {
		
		SingerApi.BillsResponse response =new SingerApi.BillsResponse();
		RelatedBillsRequest request = new RelatedBillsRequest();
		BillsResponseListener listener = new BillsResponseListener();
	    try {
	    	// Only the execute call is timed, not the parsing.
	    	Long start = System.currentTimeMillis();
			RequestExecutor2.create().execute(request, listener);
			Long end = System.currentTimeMillis();
			if(DebugLog.isDebug){
				DebugLog.log("PlayerRec", "时长:"+(end-start));
			}
			// Parsing runs after execute returns; if execute throws, this is skipped and the
			// response keeps its initial values.
			listener.getResponseData(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return response;
	}

	/**
	 * 根据屏幕尺寸档位替换封面图片尺寸
	 * 
	 * @param cover
	 * @return
	 */
	private String adjustCoverSize(String cover) {
		// Only "/150/" segments are replaced: level 0 gives 480 and level 1 gives 240, e.g.
		// ".../150/a.jpg" on level 1 becomes ".../240/a.jpg"; other levels keep the URL.
		if (TextUtils.isEmpty(cover))
			return cover;
		if (DisplayUtils.getScreenSizeLevel(KGCommonApplication.getContext()) ==0) {
			return cover.replace("/150/", "/480/");
		}else if (DisplayUtils.getScreenSizeLevel(KGCommonApplication.getContext()) ==1) {
			return cover.replace("/150/", "/240/");
		}
		return cover;
	}
	
	class RelatedBillsRequest extends ProtocolRequest{

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_SONG_RELATED_AUDIO_COLLECTION;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			JSONObject jobj = new JSONObject();
			try {
				String appid = ConfigManager2.getInstance().getString(
						AppConfigKeys.listenUsersdkparamAppid);
				String appkey = ConfigManager2.getInstance().getString(
						AppConfigKeys.listenUsersdkparamAppkey);
				String clintver = String.valueOf(DisplayUtils.getVersionCode(context));
				String mid = StringUtils.toMid(DisplayUtils.getDeviceId(context));
				// The client time is in whole seconds.
				String clienttime = System.currentTimeMillis() / 1000L + "";
				// 签名: md5(appid + appkey + clientver + clienttime)
				String md5 =appid + appkey + clintver + clienttime;
				Md5Helper md5Helper = new Md5Helper();
				// The MD5 of the concatenation is sent as "key" next to the parts the server needs
				// to recompute it, apart from appkey.
				String key = md5Helper.getMd5(md5);
				jobj.put("appid", appid);
				jobj.put("clientver", clintver);
				jobj.put("mid", mid);
				jobj.put("clienttime", clienttime);
				jobj.put("key", key);
				// "data" is an array holding a single query object.
				JSONArray array = new JSONArray();
				JSONObject objc = new JSONObject();
				objc.put("audio_id",RelatedMvBillsLoader.this.audioId);
				objc.put("hash",RelatedMvBillsLoader.this.hash);
				objc.put("page",RelatedMvBillsLoader.this.page);
				objc.put("pagesize",20);
				array.put(objc);
				jobj.put("data", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String postString = jobj.toString();
			StringEntity entity = null;
			try {
				entity = new StringEntity(postString, "UTF-8");
				entity.setContentType("application/json");
			} catch (UnsupportedEncodingException e) {
				if (DebugLog.isDebug)
					DebugLog.logError("BLUE", "JsonRequestPackage MV Related getPostRequestEntity error");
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
			return "MVRelated";
		}

		@Override
		public String getGetRequestParams() {
			// No query string is sent; every parameter travels in the POST body.
			return null;
		}
	}
	
	public class BillsResponseListener extends AbsResponseCallback<SingerApi.BillsResponse>{

		@Override
	    public void getResponseData(SingerApi.BillsResponse response) {
			// Nothing is parsed when the reply is empty, and the response keeps its initial values.
			if ((response != null) && !TextUtils.isEmpty(responseString)) {
				try {
					JSONObject jobj = new JSONObject(responseString);
					// getString throws when "status" is missing, which the catch below turns into
					// success = false.
					if (jobj.getString("status") == null)
						return;
					
					// Any status other than "1" copies errcode and error and returns with success
					// left untouched.
					if ((!"1".equalsIgnoreCase(jobj.getString("status"))))// 返回的不是正确的码
					{
						response.errCode = jobj.optInt("errcode");
						response.error = jobj.optString("error");
						return;
					}

					response.success = true;
					JSONArray extArray = jobj.optJSONArray("extra");
					// If the first "extra" element is not an object, optJSONObject returns null
					// and the call on it throws; the outer catch then sets success to false.
					if ((extArray != null) && (extArray.length() > 0)) {
						response.total = extArray.optJSONObject(0).optInt(
								"total");
					}

					// "data" is an array whose first element is the array of items. A missing
					// "data" throws, and the outer catch swallows it and sets success back to false.
					JSONArray dataArray = jobj.getJSONArray("data").optJSONArray(0);
					// The list is created only for a non-empty inner array; otherwise
					// response.list keeps its initial value.
					if ((dataArray != null) && (dataArray.length() > 0)) {
						response.list = new ArrayList<BillsClassificationItem>(dataArray.length());
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject obj = null;
							try {
								obj = dataArray.getJSONObject(i);
								if (obj == null)
									continue;
							} catch (Exception e) {
								// Elements that are not objects are skipped, so the list can be
								// shorter than the array.
								continue;
							}

							BillsClassificationItem entity = new BillsClassificationItem();
							entity.setPublishDate(obj.optString("publish_date"));
							entity.setIntro(obj.optString("intro"));
							// The cover URL is resized for the current screen before it is stored.
							entity.setCover(adjustCoverSize(obj.optString("cover")));
							entity.setUserName(obj.optString("user_name"));
							entity.setCollectionId(obj.optInt("collection_id"));
							entity.setGlobalCollectionId(obj.optString("global_collection_id"));
							entity.setCollectionName(obj.optString("collection_name"));
							entity.setUserId(obj.optLong("user_id"));
							// Heat is read as an int and widened, so values beyond the int range
							// are not kept.
							entity.setHeat((long) obj.optInt("heat"));
							entity.setUserAvatar(obj.optString("user_avatar"));
							entity.setUserType(obj.optInt("user_type"));
							response.list.add(entity);
						}

					}

				} catch (Exception e) {
					response.success = false;
				}
			}
		}
	}
}

/*
 * Fetches the well-sell album shelf for the album store. fetchWellSell builds GET parameters,
 * including recommend arguments added by PassRecommendArgsUtil, and runs WellSellRequest
 * synchronously. WellSellCallback then parses the response text into the loader's single
 * StoreAlbumGroup, keeping at most eight albums. The group is created once per loader, so each
 * call fills and returns the same object.
 */
package com.zaltatro.android.netmusic.ablumstore.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbumGroup;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.PassRecommendArgsUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WellSellAlbumsLoader {
	/**
	 * Shared by every call, so albums from repeated fetches are appended to one list.
	 */
	private StoreAlbumGroup result;
	private Context context;
	private NetworkResponse session;

	public WellSellAlbumsLoader(Context context) {
		this.context = context;
		result = new StoreAlbumGroup();
	}

	public StoreAlbumGroup fetchWellSell(int page, int pagesize) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
		params.put("wspage", page);
		params.put("wspagesize", pagesize);
		// The recommend arguments are added after the paging parameters, into the same table.
		PassRecommendArgsUtil.putRecommendArgs(3,params);
		WellSellRequest request = new WellSellRequest();
		WellSellCallback callback = new WellSellCallback();
		request.setParams(params);
		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.execute(request, (ResponseCallback) callback);
			session=executor.getResponse();
			callback.getResponseData(result);
		} catch (Exception e) {
			// Failures are reported as status 0, with the exception message stored in the group's
			// title.
			result.setStatus(0);
			result.setTitle(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	class WellSellRequest extends ProtocolRequest {
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_MEDIASTORE_ALBUMRACK_RECOMMEND;
		}
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
		@Override
		public String getRequestType() {
			return HttpGet.METHOD_NAME;
		}
		@Override
		public String getRequestModuleName() {
			return "AlbumStoreRecList";
		}

	}


	class WellSellCallback extends  AbsResponseCallback<StoreAlbumGroup>{
		@Override
		public void getResponseData(StoreAlbumGroup response) {
			// Without response text the group is left as it was.
			if (TextUtils.isEmpty(responseString)) {
				return;
			}
			try {
				JSONObject json = new JSONObject(responseString);
				int status = json.getInt("status");
				response.setStatus(status);
				if (status == 0) {
					// On status 0 the server message goes into title, the same place the failure
					// path above uses.
					response.setTitle(json.optString("message"));
					return;
				}
				// optInt gives 0 when wellsellTotal is absent, but a missing wellsell array throws
				// and is only logged.
				int total= json.optInt("wellsellTotal");
				response.total = total;
				JSONArray dataObj = json.getJSONArray("wellsell");
				int albumsLen = dataObj.length();
				// 最多取8张专辑
				if(albumsLen>=8){
					albumsLen=8;
				}
				if(albumsLen>0){
					for (int i=0;i<albumsLen;i++) {
						JSONObject objx = null;
						try {
							objx = dataObj.getJSONObject(i);
						} catch (Exception e) {
							continue;
						}
						StoreAlbum albumx = StoreAlbum.parseAlbum(objx);
						if (albumx.albumid !=0) {
							response.albums.add(albumx);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
	}
}

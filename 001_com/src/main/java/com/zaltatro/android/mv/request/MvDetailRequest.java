/*
 * Fetches detail information for one MV hash synchronously. requestDetail sends mvhash and plat,
 * lets DetailResponseHandler fill a new MvDetail from data.info, and attaches the executor's
 * NetworkResponse as delay. The result is never null, so a failed request gives an MvDetail whose
 * parsed fields keep their defaults.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestFlags.Marker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mv详情，包括歌手名、发布时间等信息
 */
public class MvDetailRequest {
	
	private Context context;
	public MvDetailRequest(Context context) {
		this.context = context;
	}
	public class MvDetail{
		/**歌曲名*/
		public String fileName;
		/**歌曲hash*/
		public String hash;
		/**歌手名*/
		public String singerName;
		/**MV截图*/
		public String imageUrl;
		/**MV描述*/
		public String description;
		/**MV添加时间*/
		public String update;
		/**
		 * userName, shortMv and userId come from optional keys and default to "", false and 0 when
		 * the key is absent.
		 */
		public String userName;
		public boolean shortMv;
		public long userId;
		/**
		 * 延时
		 */
		public NetworkResponse delay;
		/**
		 * Single-line form listing every field, including the attached delay response.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("MVDetailResponse{");
			builder.append("filename=\'").append(fileName).append('\'');
			builder.append(", hash=\'").append(hash).append('\'');
			builder.append(", singername=\'").append(singerName).append('\'');
			builder.append(", imgurl=\'").append(imageUrl).append('\'');
			builder.append(", description=\'").append(description).append('\'');
			builder.append(", update=\'").append(update).append('\'');
			builder.append(", userName=\'").append(userName).append('\'');
			builder.append(", isShortMV=").append(shortMv);
			builder.append(", userId=").append(userId);
			builder.append(", mDelay=").append(delay);
			builder.append('}');
			return builder.toString();
		}
	}

	/**
	 * 请求mv详情
	 */
	@NonNull
	public MvDetail requestDetail(String mvHash){
		Hashtable<String, Object> params = new Hashtable<String, Object>(0);
		params.put("mvhash", mvHash);
		params.put("plat", DisplayUtils.getPlatform(context.getApplicationContext()));
		DetailRequest request = new DetailRequest();
		DetailResponseHandler responseHandler = new DetailResponseHandler();
		RequestExecutor2 executor = RequestExecutor2.create();
		request.setParams(params);
		
		try {
			// Exceptions are swallowed; the response and parsing steps below still run.
			executor.execute(request, responseHandler);
			
		} catch (Exception e) {
		}
		// Read after execute whether or not it threw, and attached to the result as delay.
		NetworkResponse response = executor.getResponse();
		MvDetail detailResponse = new MvDetail();
		responseHandler.getResponseData(detailResponse);
		detailResponse.delay = response;
		
		return detailResponse;
	}
	
	/**
	 * GET request with no body whose URL comes from LISTEN_MVMODULE_URL_DETAIL.
	 */
	public class DetailRequest extends ProtocolRequest implements Marker{

		
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_MVMODULE_URL_DETAIL;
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
            return "";
        }  		
	}
	
	public class DetailResponseHandler extends AbsResponseCallback<MvDetail>{

		@Override
		public void getResponseData(MvDetail detailResponse) {
			// Only a null body returns early; an empty one fails in the JSONObject constructor and
			// is caught below.
			if (responseString == null) {
				return;
			}
			try {
				JSONObject object = new JSONObject(responseString);
				int status = object.getInt("status");
				// Status 0 leaves every field of the result unset.
				if (status == 0) {
					return;
				}
				JSONObject dataObject = object.getJSONObject("data");
				JSONObject infoObject = dataObject.getJSONObject("info");
				// The required keys are read in order with getString, so a missing one throws and
				// leaves the fields before it set and the ones after it null.
				detailResponse.fileName = infoObject.getString("filename");
				detailResponse.singerName = infoObject.getString("singername");
				detailResponse.hash = infoObject.getString("hash");
				detailResponse.imageUrl = infoObject.getString("imgurl");
				detailResponse.description = infoObject.getString("intro");
				detailResponse.update = infoObject.getString("update");
				detailResponse.shortMv = infoObject.optInt("is_short") == 1;
				detailResponse.userId = infoObject.optLong("userid");
				detailResponse.userName = infoObject.optString("username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
}

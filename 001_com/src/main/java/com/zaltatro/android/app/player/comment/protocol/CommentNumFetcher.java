/*
 * Fetches comment counts for several child ids in one GET request and returns one item for each id
 * the server reports. fetchCommentNums stores the comma-separated ids in the childrenId field, and
 * the inner CommentNumProtocol reads that field when it builds its query. The field must therefore
 * be set before execute runs, and one instance serves one request at a time. The response handler
 * decodes the body, then turns each key of the returned JSON object into a CommentNumItem.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class CommentNumFetcher {
	public class CommentNumItem {
		public String childId;
		public int count;
	}
	
	/**
	 * 本地子id串,用于分割子id
	 */
	protected String childrenId = "";
	protected String[] childIds;

	/**
	 * 获取单个评论的统计数
	 * @param childIds 带删选的评论ID,以逗号分隔
	 */
	public ArrayList<CommentNumItem> fetchCommentNums(String childIds) {
		// Null or empty input returns null without sending anything. A request that throws also
		// returns null, while a response with no usable body returns an empty list.
		if (TextUtils.isEmpty(childIds)) {
			return null;
		}
		childrenId = childIds;
		this.childIds =childIds.split(",");
		
		ArrayList<CommentNumItem> list = new ArrayList<CommentNumItem>();
		
		CommentNumProtocol protocol = new CommentNumProtocol();
		ResponseCallback handler = new CommentNumResponseHandler();
		
		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.execute(protocol, handler);
			// Called through the ResponseCallback interface with the raw list; parsing fills the
			// list in place.
			handler.getResponseData(list);
		} catch (Exception e) {
			list = null;
		}
		
		return list;
	}
	
	class CommentNumResponseHandler extends AbsResponseCallback<ArrayList<CommentNumItem>> implements BaseRequestClient.ResponseHandler {

		private int statusCode;

		/**
		 * Records the status code but accepts every code, so error responses still reach parsing.
		 */
		@Override
		public boolean checkStatusCode(int statusCode) {
			setStatusCode(statusCode);
			return true;
		}

		@Override
		public boolean checkHeaders(Header[] headers) {
			return true;
		}

		@Override
		public boolean checkResponse(String contentType) {
			return true;
		}

		/**
		 * Each top-level key is a child id and its value is the count; a non-numeric value reads
		 * as 0 through optInt. Example: {"12":3,"34":0} adds the items 12→3 and 34→0. A parse
		 * error ends the loop but keeps the items already added.
		 */
		@Override
		public void getResponseData(ArrayList<CommentNumItem> list) {
			if (TextUtils.isEmpty(responseString)) {
				return;
			}

			try {
				JSONObject json = new JSONObject(responseString);
				Iterator<String> iterator = json.keys();
				String key = null;
				
				while (iterator.hasNext()) {
					key = iterator.next();
					if(key != null) {
						CommentNumItem object = new CommentNumItem();
						object.childId = key;
						object.count =json.optInt(key);
						list.add(object);
					}
				}
			} catch (Exception e) {
			}
		}

		public void setStatusCode(int statusCode) {	
			this.statusCode = statusCode;
		}

		@Override
		public void onResponseBody(int guessCharset, String guessEncoding, int type, byte[] data) {
			if ((data != null) && (data.length > 0)) {
				try {
					responseString = new String(data, "UTF-8");
				} catch (Exception localException) {
				}
			}
		}
	}

	class CommentNumProtocol extends ProtocolRequest {
		CommentNumProtocol() {
		}

		@Override
		public String getRequestModuleName() {
			return "COMMENT";
		}

		@Override
		public String getGetRequestParams() {
			StringBuffer builder = new StringBuffer();

			builder.append("r=comments/getcommentsnum");

			builder.append("&");
			builder.append("code=");
			builder.append("db3664c219a6e350b00ab08d7f723a79");
			builder.append("&");
			builder.append("childrenid=");
			// The ids go in exactly as passed, commas included, for example childrenid=12,34.
			builder.append(childrenId);
			
			return builder.toString();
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
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_COMMENT_URL_SONG_COMMENTS_COUNT;
		}
	}

}

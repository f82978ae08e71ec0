/*
 * Fetches messages for a tag from the endpoint under listenMcenterUrlBroadcastPull and returns
 * them grouped by tag. fetchTagMessages posts a JSON body of uid, tag and a MIUI flag, and signs
 * the common parameters together with that body text. TagPullResponseHandler parses a two-level
 * reply: a top-level list of groups, each with its own tag and inner message list. The result is a
 * TagPullResult whose groups each hold a tag and its MsgEntity list.
 */
package com.zaltatro.common.msgcenter.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.util.SignUtil;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgTagPullApi {

    /**
     * 通过tag取出多tag消息
     */
    public TagPullResult fetchTagMessages(long uid, String tag) {
        // postData stays null if building the JSON fails. Example: uid 5 and tag "a" on a MIUI
        // device give {"uid":5,"tag":"a","ismiui":1}.
        String postData = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("tag", tag);
			jo.put("ismiui", DisplayUtils.isMiui() ? 1 : 0);
			postData = jo.toString();
		}  catch (JSONException e) {
			e.printStackTrace();
		}
        
        TagPullRequest req = new TagPullRequest(postData);
        TagPullResponseHandler rh = new TagPullResponseHandler(uid);
        
        // Only the common parameters go into the signed map; uid and tag are signed as part of
        // bodyData.
        Hashtable<String,Object> paramsMap = new Hashtable<String,Object>();
        String bodyData = null;

		// getPostRequestEntity builds a new entity from the same body string on each call, so the
		// signed text matches the text that is sent.
		if (req.getPostRequestEntity() != null) {
			try {
				bodyData = EntityUtils.toString(req.getPostRequestEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
		String mAppId = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppid);
		String mAppKey = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppkey);
		paramsMap.putAll(com.zaltatro.common.msgcenter.util.param.CommonParamsProvider.getCommonParams());
		
		String singeString = SignUtil.sign(paramsMap, mAppId,
				mAppKey,
				(System.currentTimeMillis() / 1000), bodyData, true);
		req.setSignedParams(singeString);
		
		TagPullResult result = null;
        try {
			// A thrown exception returns null; otherwise a TagPullResult is returned even for an
			// empty reply.
			RequestExecutor2.create().execute(req, (ResponseCallback) rh);
            result = new TagPullResult();
            rh.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return result;
    }

    public static class TagPullResult {
        public int status;
        public int errcode;
        public String error;
        public List<TagGroup> groups;

        public boolean isSuccess() {
            return status == 1;
        }
    }

    public static class TagGroup {
        public List<MsgEntity> messages;
        public String tag;
    }

    private static class TagPullRequest extends ProtocolRequest {
        public String body;

        public TagPullRequest(String body) {
            this.body = body;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenMcenterUrlBroadcastPull;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
        	try {
				return new StringEntity(body, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "MsgPull";
        }
    }

    private static class TagPullResponseHandler extends AbsResponseCallback<TagPullResult> {

        private long uid;

        public TagPullResponseHandler(long uid) {
            this.uid = uid;
        }

        @Override
        public void getResponseData(TagPullResult entity) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(responseString);

                entity.status = jo.getInt("status");
                entity.errcode = jo.getInt("errcode");
                entity.error = jo.getString("error");
                JSONArray array = jo.optJSONArray("list");

                // A missing or empty top-level list leaves groups null.
                if (array != null && array.length() > 0) {

                    entity.groups = new ArrayList<TagGroup>();

                    for (int i = 0; i < array.length(); i++) {
                        TagGroup group = new TagGroup();
                        // jo is reused to hold the current group. A group without a tag throws to
                        // the outer catch, so groups parsed before it are kept and later ones are
                        // dropped.
                        jo = array.getJSONObject(i);
                        group.tag = jo.getString("tag");
                        // Each group gets a list even when its inner list is missing or empty, so
                        // a returned group never has null messages.
                        group.messages = new ArrayList<MsgEntity>();

                        JSONArray amsgs = jo.optJSONArray("list");
                        if (amsgs != null && amsgs.length() > 0) {
                            for (int j = 0; j < amsgs.length(); j++) {
                                // A bad message is skipped without dropping its group.
                                try {
                                    MsgEntity msg = MsgEntity.buildFromJson(amsgs.getJSONObject(j),
                                            uid, false);
                                    if (msg != null)
                                        group.messages.add(msg);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }

                        entity.groups.add(group);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Deletes messages under one or more tags on the message center server for the logged-in user.
 * Each public helper ends in deleteTagQueriesWithFlag, which builds a DelRequest whose JSON body
 * depends on the format flag. It signs the common parameters together with that body text and runs
 * the request through RequestExecutor2. The flag also chooses the endpoint: the old format uses
 * listenMcenterUrlDelTag with one msgid per entry, and the new format uses listenMcenterUrlDelMsg
 * with id arrays grouped by tag. DelResponseHandler copies status, errcode and error from the
 * reply.
 */
package com.zaltatro.common.msgcenter.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.util.SignUtil;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgDelApi {

    /**
     * 删除tag下的msgid的消息
     */
    public static DelResult deleteTag(String tag, long msgid) {
        // This goes through the old body format, so only msgId is read and msgIds is ignored.
        TagQuery tq = new TagQuery();
        tq.tag = tag;
        tq.msgId = msgid;
        return deleteTagQueries(new TagQuery[] { tq });
    }

    /**
     * 删除tag下的多个消息，使用新的请求格式
     */
    public static DelResult deleteTagIds(String tag, long[] msgIds) {
        TagQuery tq = new TagQuery();
        tq.tag = tag;
        tq.msgIds = msgIds;
        // The new format reads msgIds only, so msgId is ignored here.
        return deleteTagQueriesWithFlag(new TagQuery[] { tq }, true);
    }

    /**
     * 删除各个tag下的消息
     */
    public static DelResult deleteTagQueries(TagQuery[] tq) {
        return deleteTagQueriesWithFlag(tq, false);
    }
    /**
     * 删除各个tag下的消息
     * 
     * @param newFormat 是否为新格式
     */
    public static DelResult deleteTagQueriesWithFlag(TagQuery[] tq, boolean newFormat) {
        // Returns null without any request for a null or empty array, or when no user is logged in
        // (uid 0 or less).
        if (tq == null || tq.length == 0)
            return null;

        long uid = UserVipHelper.getLoginUserId();
        if (uid <= 0) {
            return null;
        }

        DelRequest req = null;
		// The two-argument constructor leaves newFormat false, and getConfigKey uses that to pick
		// the old endpoint.
		if(!newFormat) {
			req = new DelRequest(tq, uid);
		} else {
			req = new DelRequest(tq, uid, newFormat);
		}
        DelResponseHandler rh = new DelResponseHandler();
        DelResult result = null;
        
        Hashtable<String, Object> paramsMap = new Hashtable<String, Object>();

		// The entity is read back into text so the signature covers the body. getPostRequestEntity
		// builds a fresh entity from the same string on each call, so this text equals what a
		// later call returns. bodyData stays null if the entity is null or cannot be read.
		HttpEntity httpEntity = req.getPostRequestEntity();
		String bodyData=null;
		if (httpEntity != null) {
			try {
				bodyData = EntityUtils.toString(httpEntity);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String mAppId = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppid);
		String mAppKey = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppkey);
		// Only the common parameters go into the signed map; uid and message ids travel in the
		// body, which is signed through bodyData.
		paramsMap.putAll(com.zaltatro.common.msgcenter.util.param.CommonParamsProvider.getCommonParams());
		
		String singeString = SignUtil.sign(paramsMap, mAppId,
				mAppKey,
				(System.currentTimeMillis() / 1000), bodyData, true);
		req.setSignedParams(singeString);

        try {
			// A thrown exception leaves result null. Otherwise a DelResult is returned even for an
			// empty or unparsable reply, with its fields left at defaults.
			RequestExecutor2.create().execute(req, (ResponseCallback) rh);
            result = new DelResult();
            rh.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

        return result;
    }

    /**
     * 代表删除的数据结构
     */
    public static class TagQuery {
        /**
         * Read only by the old body format.
         */
        public String tag;
        public long msgId;
        /**
         * Read only by the new body format, which iterates it directly.
         */
        public long[] msgIds;
    }

    /**
     * 代表删除结果的数据结构
     */
    public static class DelResult {
        public int status;
        public int errcode;
        public String error;

    }

    private static class DelRequest extends ProtocolRequest {
        private String body = null;
        private boolean newFormat = false;//是否是新格式

        /**
         * 构造函数
         * 
         * @param queries
         *            查询的tag及其message id
         * @param uid
         */
        public DelRequest(TagQuery[] queries, long uid) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("uid", uid);

                JSONArray tags = new JSONArray();
                for (TagQuery tq : queries) {
                    JSONObject to = new JSONObject();
                    to.put("tag", tq.tag);
                    // msgid is sent as a string: tag "a" with id 7 becomes {"tag":"a","msgid":"7"}
                    // in the tags array, after "uid".
                    to.put("msgid", tq.msgId + "");
                    tags.put(to);
                }
                jo.put("tags", tags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.body = jo.toString();
        }
        
        /**
         * New format body: {"uid":..,"tags":{"<tag>":["1","2"]}}. Every query is read. Each
         * msgIds must be non-null, since a null array throws outside the JSONException catch.
         */
        public DelRequest(TagQuery[] queries, long uid, boolean format) {
            newFormat = format;
            JSONObject jo = new JSONObject();
            try {
                jo.put("uid", uid);

                JSONObject tags = new JSONObject();
                
                for (TagQuery tq : queries) {
                    // Reusing an array already stored under this tag merges queries that share a
                    // tag: (a,[1,2]) then (a,[3]) give "tags":{"a":["1","2","3"]}.
                    JSONArray tag = tags.optJSONArray(tq.tag);
                    if (tag == null) {
                        tag = new JSONArray();
                    }
                
                    long[] ids = tq.msgIds;
                    for (int i = 0;i < ids.length; i++) {
                    	tag.put(String.valueOf(ids[i]));
                    }
                
                    // put replaces the entry for the tag with the merged array, which already
                    // holds any earlier ids for it.
                    tags.put(tq.tag, tag);
                }
                
                jo.put("tags", tags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.body = jo.toString();
        }

        @Override
        public ConfigKey getConfigKey() {
        	// Old format goes to the del-tag key and new format to the del-msg key; the body shape
        	// and the endpoint must match.
        	if (!newFormat) {
        		return ListenConfigKeys.listenMcenterUrlDelTag;
        	} else {
        		return ListenConfigKeys.listenMcenterUrlDelMsg;
        	}
            
        }

        @Override
        public HttpEntity getPostRequestEntity() {
        	HttpEntity v = null;
        	try {
				// Builds a new UTF-8 entity on every call and returns null only if the encoding is
				// rejected.
				v = new StringEntity(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            return v;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "MsgDel";
        }

		
    }

    private static class DelResponseHandler extends AbsResponseCallback<DelResult> {

        @Override
        public void getResponseData(DelResult entity) {
            // No response text leaves the DelResult at its defaults.
            if (responseString == null) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(responseString);
                // A missing key throws, so fields before it keep their parsed values and the rest
                // stay at defaults.
                entity.status = jo.getInt("status");
                entity.errcode = jo.getInt("errcode");
                entity.error = jo.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

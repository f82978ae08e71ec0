// Stand-in for the Umeng push SDK, which no registry here serves: only the members this app calls.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A push message read from its JSON body: the open action under "body" and the extra fields
 * under "extra".
 */
public class UMessage {
	public String after_open;
	public String url;
	public String custom;
	public String activity;
	public Map<String, String> extra;

	public UMessage(JSONObject json) throws JSONException {
		JSONObject body = json.getJSONObject("body");
		after_open = body.optString("after_open");
		url = body.optString("url");
		custom = body.optString("custom");
		activity = body.optString("activity");
		JSONObject extraJson = json.optJSONObject("extra");
		if (extraJson != null) {
			extra = new HashMap<String, String>();
			Iterator<String> keys = extraJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, extraJson.getString(key));
			}
		}
	}
}

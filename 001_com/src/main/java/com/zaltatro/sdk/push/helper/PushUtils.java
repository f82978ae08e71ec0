/*
 * Converts push payloads from several delivery channels (a MiPushMessage, an Intent's extras, an
 * Intent's data Uri, a String map, or a websocket string) into the SDK's KGPushMessage. Each
 * channel converter first sets fixed defaults, including a message type number per channel, then
 * parses the payload as JSON. It reads the top-level "msgid" and a nested "message" object
 * carrying "title" and "alert". translateFromJSONObject then copies "message.extras" plus msgid
 * into the message's extra map. Parse errors are caught and printed, so each channel converter
 * still returns its message object, possibly holding only the defaults.
 */
package com.zaltatro.sdk.push.helper;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.sdk.external.base.push.service.KGPushMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PushUtils {
	/**
	 * 转换SDK内部使用的消息类型
	 */
	public static KGPushMessage translateFromKGMiPushMsg(MiPushMessage message) {
		KGPushMessage kgPushMessage = new KGPushMessage();
		if (message != null) {
			kgPushMessage.setMessageId(message.getMessageId());
			kgPushMessage.setDescription(message.getDescription());
			kgPushMessage.setPassThrough(message.getPassThrough());
			// A pass-through value above zero gives type 3; zero or a negative value gives 4.
			kgPushMessage
					.setMessageType(message.getPassThrough() > 0 ? 3
							: 4);
			kgPushMessage.setContent(message.getContent());
			kgPushMessage.setExtra(message.getExtra());
			kgPushMessage.setTitle(message.getTitle());
			kgPushMessage.setNotifyId(message.getNotifyId());
			// The content is parsed only to pull out extras; non-JSON content throws, is printed,
			// and leaves the fields copied above as they are.
			try {
				kgPushMessage = translateFromJSONObject(kgPushMessage,
						new JSONObject(message.getContent()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return kgPushMessage;
	}

	/**
	 * 转换SDK内部使用的消息类型
	 */
	public static KGPushMessage translateFromOPIntent(Intent intent) {
		KGPushMessage kgPushMessage = new KGPushMessage();
		// Defaults are set before the null check, so a null intent or a failed parse still returns
		// type 6 with an empty id and description and pass-through 0.
		kgPushMessage.setMessageType(6);
		kgPushMessage.setMessageId("");
		kgPushMessage.setDescription("");
		kgPushMessage.setPassThrough(0);
		if (intent != null) {
			try {
				// getExtras() returns null when the intent carries no extras, and the
				// NullPointerException lands in the catch below. The raw string is stored before
				// parsing, so it survives a parse failure.
				String json_message = intent.getExtras().getString("data");
				kgPushMessage.setContent(json_message);
				JSONObject jsonObject = new JSONObject(json_message);
				// msgid may be any JSON type, so String.valueOf turns a number 123 into "123"; an
				// absent key gives "".
				kgPushMessage
						.setMessageId(jsonObject.opt("msgid") != null ? String
								.valueOf(jsonObject.opt("msgid")) : "");
				// A "message" value that is not an object throws ClassCastException. If it is
				// absent, the next line throws on null. Either way the catch keeps the content and
				// id already set.
				JSONObject messageObject = (JSONObject) jsonObject
						.opt("message");
				String title = messageObject.optString("title");
				// An empty title leaves the title unset by this method.
				if (!TextUtils.isEmpty(title)) {
					kgPushMessage.setTitle(title);
				}
				kgPushMessage.setDescription(messageObject
						.optString("alert", ""));
				kgPushMessage = translateFromJSONObject(kgPushMessage,
						jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return kgPushMessage;
	}

	/**
	 * Parses like translateFromOPIntent, but reads the JSON from the map's "data" entry and uses
	 * type 7.
	 */
	public static KGPushMessage translateFromVVIntent(Map<String, String> map) {
		KGPushMessage kgPushMessage = new KGPushMessage();
		kgPushMessage.setMessageType(7);
		kgPushMessage.setMessageId("");
		kgPushMessage.setDescription("");
		kgPushMessage.setPassThrough(0);
		if (map != null) {
			try {
				String json_message = map.get("data");
				kgPushMessage.setContent(json_message);
				JSONObject jsonObject = new JSONObject(json_message);
				kgPushMessage
						.setMessageId(jsonObject.opt("msgid") != null ? String
								.valueOf(jsonObject.opt("msgid")) : "");
				JSONObject messageObject = (JSONObject) jsonObject
						.opt("message");
				String title = messageObject.optString("title");
				if (!TextUtils.isEmpty(title)) {
					kgPushMessage.setTitle(title);
				}
				kgPushMessage.setDescription(messageObject
						.optString("alert", ""));
				kgPushMessage = translateFromJSONObject(kgPushMessage,
						jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return kgPushMessage;
	}

	/**
	 * Parses like translateFromOPIntent, but reads the JSON from the "data" query parameter of the
	 * intent's Uri, which arrives URL-decoded, and uses type 5. A null Uri throws into the catch.
	 */
	public static KGPushMessage translateFromHWIntent(Intent intent) {
		KGPushMessage kgPushMessage = new KGPushMessage();
		kgPushMessage.setMessageType(5);
		kgPushMessage.setMessageId("");
		kgPushMessage.setDescription("");
		kgPushMessage.setPassThrough(0);

		if (intent != null) {
			try {
				Uri uri = intent.getData();
				String json_message = uri.getQueryParameter("data");
				kgPushMessage.setContent(json_message);
				JSONObject jsonObject = new JSONObject(json_message);
				kgPushMessage
						.setMessageId(jsonObject.opt("msgid") != null ? String
								.valueOf(jsonObject.opt("msgid")) : "");
				JSONObject messageObject = (JSONObject) jsonObject
						.opt("message");
				String title = messageObject.optString("title");
				if (!TextUtils.isEmpty(title)) {
					kgPushMessage.setTitle(title);
				}
				kgPushMessage.setDescription(messageObject
						.optString("alert", ""));
				kgPushMessage = translateFromJSONObject(kgPushMessage,
						jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return kgPushMessage;
	}

	public static KGPushMessage translateFromWebsocket(String message) {
		KGPushMessage kgPushMessage = new KGPushMessage();
		kgPushMessage.setMessageType(2);
		kgPushMessage.setMessageId("");
		kgPushMessage.setDescription("");
		// Among these converters, only the websocket one defaults pass-through to 1.
		kgPushMessage.setPassThrough(1);
		// A null or empty string skips parsing and returns only the defaults.
		if (!TextUtils.isEmpty(message)) {
			try {
				kgPushMessage.setContent(message);
				JSONObject jsonObject = new JSONObject(message);
				kgPushMessage
						.setMessageId(jsonObject.opt("msgid") != null ? String
								.valueOf(jsonObject.opt("msgid")) : "");
				JSONObject messageObject = (JSONObject) jsonObject
						.opt("message");
				String title = messageObject.optString("title");
				if (!TextUtils.isEmpty(title)) {
					kgPushMessage.setTitle(title);
				}
				kgPushMessage.setDescription(messageObject
						.optString("alert", ""));
				// This runs before the sdk_exceeded put, so that value overrides any extras key of
				// the same name.
				kgPushMessage = translateFromJSONObject(kgPushMessage,
						jsonObject);
				// websocket 消息额外记录 sdk_exceeded 字段
				kgPushMessage.getExtra().put("sdk_exceeded",
						messageObject.optString("sdk_exceeded", "-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return kgPushMessage;
	}

	/**
	 * sdk内部透传消息对象转换
	 */
	public static KGPushMessage translateFromJSONObject(
			KGPushMessage kgPushMessage, JSONObject jsonObject) {
		try {
			// A missing "message" makes the next line throw, leaving the extra map untouched. A
			// missing "extras" becomes an empty object, so msgid can still be copied.
			JSONObject message = (JSONObject) jsonObject.opt("message");
			JSONObject extras = (JSONObject) message.opt("extras");
			if (extras == null) {
				extras = new JSONObject();
			}
			// In org.json, putting a null value removes the key, so msgid is copied only when the
			// payload has one.
			extras.put("msgid", jsonObject.opt("msgid"));
			Map<String, String> extra = kgPushMessage.getExtra();

			for (Iterator<String> iter = extras.keys(); iter.hasNext();) {
				String key = iter.next();
				// Each value is stringified: 5 becomes "5" and a nested object becomes its JSON
				// text. Keys already in the map are overwritten.
				extra.put(key, String.valueOf(extras.opt(key)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kgPushMessage;
	}
}

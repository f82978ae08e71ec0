/*
 * Recognises a launch intent coming back from a WeChat deep link and acts on its JSON payload. For
 * cmd 310 with a jsonStr field, it finishes the activity and first posts a UserAccountEvent on the
 * default EventBus if the status is 1. It returns true only in that case.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.useraccount.event.UserAccountEvent;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

import org.json.JSONObject;

public class WeixinLinkHandler {
	private Activity activity;

	public WeixinLinkHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 处理来自微信的深层链接数据
	 * 
	 * @param intent 启动的intent
	 * @return 是否已处理
	 */
	public boolean handleWeixinIntent(Intent intent) {
		if (intent.getData() != null) {
			if (intent.getData().toString().startsWith("viperhifi://start.weixin")) {
				try {
					String weixin = intent.getData().toString();
					String string = URLDecoder.decode(weixin, "UTF-8");
					if (!TextUtils.isEmpty(string) && string.length() > 24) {
						string = string.substring(25);
						JSONObject jsonObject = new JSONObject(string);
						// getInt also accepts the number written as a string such as "310"; any
						// other non-numeric cmd throws and is caught below.
						if (!TextUtils.isEmpty(jsonObject.optString("cmd"))
								&& jsonObject.getInt("cmd") == 310) {
							if (!TextUtils.isEmpty(jsonObject.optString("jsonStr"))) {
								String jsonStr = jsonObject.getString("jsonStr");
								JSONObject jsonObject1 = new JSONObject(jsonStr);
								if (jsonObject1.optInt("status") == 1) {
									EventBus.getDefault().post(new UserAccountEvent());
									activity.finish();
								} else {
									activity.finish();
								}
								return true;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
}

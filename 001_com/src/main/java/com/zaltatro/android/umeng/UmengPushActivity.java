/*
 * Handles a tap on a push notification: rebuilds the message from the intent's JSON "body" extra,
 * hands it to the shared push handler, then closes itself.
 */
package com.zaltatro.android.umeng;

import android.content.Intent;

import com.zaltatro.common.utils.DebugLog;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushActivity extends UmengNotifyClickActivity {


	@Override
	public void onMessage(Intent intent) {
	    if(DebugLog.isDebug()){
	    	DebugLog.log("UmengPushActivity", "UmengPushActivity onMessage");
	    }
		super.onMessage(intent);
		String body = intent.getStringExtra("body");
		try {
			UMessage msg = new UMessage(new JSONObject(body));
			UmengPushHandler.getInstance(getApplicationContext()).handleMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after success and after a JSON parse failure alike, so the activity never stays
		// open.
		finish();
	}

	

}

// Stand-in for the Umeng push SDK, which no registry here serves: only the members this app calls.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen a tapped Umeng notification opens; it hands its intent to onMessage.
 */
public class UmengNotifyClickActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onMessage(intent);
	}

	public void onMessage(Intent intent) {
	}
}

/*
 * Sets no content and reads a room id extra, then hands it on and finishes. The interview launcher
 * gets it first, when that launcher is available. Otherwise the splash activity gets it, looked up
 * by class name, and the room id is passed along as an extra.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.common.utils.InterviewLauncher;

public class FxCoreLiveActivity extends Activity {
    private static final String KEY_ROOMID = "KEY_ROOMID";
    /**
     * The class is resolved with Class.forName at launch time, and gotoSplash swallows every
     * exception, so a name that fails to resolve simply starts nothing.
     */
    public static final String SPLASH_APP = "com.zaltatro.android.app.splash.SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String roomId = null;
        Intent intent = getIntent();
        if (intent != null) {
            roomId = IntentExtrasUtils.getStringExtra(intent, KEY_ROOMID);
        }
		// When the interview path launches, it has already finished this activity, so returning
		// here skips the splash jump.
		boolean goInter = handleInterviewIntent();
		if (goInter) {
			return;
		}
        // With no room id nothing is started, and the activity only finishes.
        if (!TextUtils.isEmpty(roomId)) {
            gotoSplash(this, roomId);
        }
        finish();
    }

    public static void gotoSplash(Context context, String roomId) {
        try {
            Intent intent = new Intent(context, Class.forName(SPLASH_APP));
            if (!TextUtils.isEmpty(roomId)) {
                intent.putExtra(KEY_ROOMID, roomId);
            }
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


	private boolean handleInterviewIntent() {
		Intent interviewIntent = getIntent();
		if (interviewIntent != null) {
			String param_roomId = IntentExtrasUtils.getStringExtra(interviewIntent, KEY_ROOMID);
			Integer param_isInterview = IntentExtrasUtils.getIntExtra(interviewIntent, "KEY_IS_INTERVIEW", 0);
			// Needs both a non-empty room id and an available launcher; KEY_IS_INTERVIEW defaults
			// to 0 when absent.
			if (!TextUtils.isEmpty(param_roomId) && InterviewLauncher.isAvailable()) {

				InterviewLauncher.launch(this, param_roomId, param_isInterview);
				// Blanks the room id and reinstalls the intent, so a later read of this activity's
				// intent finds no room id to launch again.
				IntentExtrasUtils.putStringExtra(interviewIntent, KEY_ROOMID, "");
				setIntent(interviewIntent);
				finish();
				return true;
			}
		}
		return false;
	}
}

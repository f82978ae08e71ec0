/*
 * Trampoline activity with no UI that passes vendor notification clicks to MessageDispatcher. A
 * VIEW_OPPO action with extras goes to onOPNotificationMessageClicked, and an ACTION_VIEW whose
 * data URI starts with the notify_detail custom-scheme prefix goes to
 * onHWNotificationMessageClicked. Any other intent is ignored, and finish() runs in every case,
 * even after a Throwable.
 */
package com.zaltatro.common.push.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zaltatro.sdk.external.base.push.service.MessageDispatcher;

public class PushSdkJumpActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            if ("com.zaltatro.viper.push.VIEW_OPPO".equals(action) && intent.getExtras() != null) {
                MessageDispatcher.onOPNotificationMessageClicked(this, getIntent());
            } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null && intent.getData().toString().startsWith("customscheme://com.zaltatro.viper/notify_detail")) {
                MessageDispatcher.onHWNotificationMessageClicked(this, getIntent());
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        finish();
    }
}

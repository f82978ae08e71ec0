/*
 * Handles a file-notify intent. It reads an integer id from the extras, defaulting to 0. Only ids
 * 2561 and 2562 do anything: they start the media activity and then show a message dialog whose
 * body is the intent's "content" extra. A null intent, an intent without extras, or any other id
 * does nothing.
 */
package com.zaltatro.android.app;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IntentExtrasUtils;

class FileNotifyHandler {
    public void handleFileNotify(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getExtras() != null) {
            int file_notify_id = IntentExtrasUtils.getIntExtra(intent, "KEY_FILE_NOTIFY_ID", 0);
            if (DebugLog.isDebug) {
                DebugLog.log("ACTION_FILE_NOTIFY", "~~:" + file_notify_id);
            }
            switch (file_notify_id) {
                default:
                    break;

                case 2562:
                case 2561:
                    Intent mediaIntent = new Intent(activity, MediaActivity.class);
                    // setFlags replaces any flags already on the intent with this single value.
                    mediaIntent.setFlags(0x4000000);
                    activity.startActivity(mediaIntent);
                    // The dialog is built on the calling activity, not on the media activity that
                    // was just started.
                    MessageDialog dialog = new MessageDialog(activity);
                    dialog.setTitle("\u63d0\u793a");
                    dialog.setMessage(IntentExtrasUtils.getStringExtra(intent, "content"));
                    dialog.setButtonMode(1);
                    dialog.setPositiveText("\u77e5\u9053\u4e86");
                    dialog.show();
                    break;
            }
        }
    }

}

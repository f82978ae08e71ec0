package com.zaltatro.android.setting.message;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.setting.activity.ViperSettingMsgFragment;

/**
 * The message settings that the settings page's message row opens: the message settings screen
 * (ViperSettingMsgFragment) over the given activity.
 */
public class MessageSettingDialog {

    private Activity activity;

    public MessageSettingDialog(Activity activity) {
        this.activity = activity;
    }

    public void open() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, ViperSettingMsgFragment.class));
    }

    /** Called when the settings page goes away: the page is let go and no later open starts. */
    public void close() {
        activity = null;
    }
}

package com.zaltatro.android.app.about;

import android.os.Build;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The hidden info screen that the about page's "info" gesture opens: the build and device details
 * that a bug report asks for.
 */
public class DebugActivity extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        int padding = DisplayUtils.dip2px(this, 16);
        info.setPadding(padding, padding, padding, padding);
        info.setText("version: " + DisplayUtils.getVersionName(this)
                + " (" + DisplayUtils.getVersionCode(this) + ")"
                + "\nchannel: " + DisplayUtils.getChannelId(this)
                + "\ndebug log: " + DebugLog.isDebug
                + "\ndevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nandroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(info);
        setContentView(scrollView);
    }
}

/*
 * Entry activity for the game center shortcut. If the main media activity is already alive, it
 * opens that activity directly. Otherwise it boots through SplashActivity marked as a shortcut
 * start. In both cases it passes the toGameCenter flag and the incoming jumpData extra, then
 * finishes.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.utils.DebugLog;

/**
 * 游戏中心快捷方式入口页
 *
 */
public class GCShortcutEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openMediaIfAlive has already finished the activity when it returns true, so the splash
        // path must not run.
        if(openMediaIfAlive())  return;
        if (DebugLog.enabled)
            DebugLog.info("unicornhe", "GCShortcutEntryActivity onCreate()");
        gotoSplash(this);
        finish();
    }



    public void gotoSplash(Context context) {
        try {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction("android.intent.action.MAIN");
            // Marks the boot as a shortcut start, which makes SplashActivity use an empty splash
            // and its alternate animations and skip the splash ad.
            intent.putExtra(SplashActivity.BOOT_BY_SHORTCUT, true);
            intent.putExtra("toGameCenter", true);
            // Copied as it stands; a missing extra is passed on as null.
            intent.putExtra("jumpData", getIntent().getStringExtra("jumpData"));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 首页存活则直接跳转到游戏中心
     */
    private boolean openMediaIfAlive() {
        if (KGSystemUtil.isMediaActivityAlive()) {
            Intent intent = new Intent(this, MediaActivity.class);
            intent.putExtra("toGameCenter", true);
            intent.putExtra("jumpData", getIntent().getStringExtra("jumpData"));
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }
}

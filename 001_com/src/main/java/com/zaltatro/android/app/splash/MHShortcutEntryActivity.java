/*
 * Entry activity for the audio identify shortcut. If the main media activity is alive, it opens
 * the audio identify fragment in place and records a trace event. Otherwise it starts
 * SplashActivity with both the shortcut flag and the audio identify flag set. Both paths finish
 * this activity.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.audioidentify.ViperAudioIdentifyFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * @Desc 音乐识别服务-快捷按钮引导页
 */
public class MHShortcutEntryActivity extends Activity {

    /**
     * Extra key that gotoSplash sets to true on the splash intent.
     */
    public static final String GO_TO_AUDIO_IDENTIFY = "toAudioIdentify";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openAudioIdentifyIfAlive has already finished the activity when it returns true, so the
        // splash path must not run.
        if(openAudioIdentifyIfAlive())  return;
        if (DebugLog.enabled)   DebugLog.info("unicornhe", "MHShortcutEntryActivity onCreate()");
        gotoSplash(this);
        finish();
    }


    public static void gotoSplash(Context context) {
        try {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction("android.intent.action.MAIN");
            // The shortcut flag makes SplashActivity skip the splash ad and use its alternate
            // animations.
            intent.putExtra(SplashActivity.BOOT_BY_SHORTCUT, true);
            intent.putExtra(GO_TO_AUDIO_IDENTIFY, true);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
    * 首页存活则直接打开音乐识别页
    */
    private boolean openAudioIdentifyIfAlive()  {
        if (KGSystemUtil.isMediaActivityAlive()) {
            // Starts the fragment with null arguments.
            FragmentLauncher.startFragment(ViperAudioIdentifyFragment.class, null, true);
            // Only the direct path records the shortcut trace; the splash path does not record it
            // here.
            BackgroundServiceUtil.trackTask(new EasyTraceTask
                    (this, EasyTraceIds.AUDIO_IDENTIFY_SHORTCUT));
            finish();
            return true;
        }
        return false;
     }
}

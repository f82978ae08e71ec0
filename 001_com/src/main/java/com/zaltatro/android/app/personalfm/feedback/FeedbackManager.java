/*
 * Decides when to offer the feedback dialog. Skips are counted in one shared instance, but only
 * while the FM is activated and not buffering. Once ten skips are reached and seven days have
 * passed since the last showing, showFeedbackIfNeeded rolls a configured chance. The roll happens
 * at most once per instance, and only a hit shows the dialog and stores the time in preferences.
 */
package com.zaltatro.android.app.personalfm.feedback;

import com.zaltatro.common.utils.PreferenceUtils;
import android.app.Activity;
import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

import java.util.Random;

public class FeedbackManager {
    private static FeedbackManager instance;
    private int skipCount = 0;
    /**
     * Becomes true as soon as the time window has passed, whether or not the chance hits.
     */
    private boolean dialogShown = false;

    public void countSkip(Context context) {
        if (!KGFmPlaybackServiceUtil.isKGFmBuffering()) {
            if (FavPlaylistLoader.isFmActivated()) {
                skipCount++;
            }
        }
    }

    public void showFeedbackIfNeeded(Activity activity) {
        if (dialogShown) {
            return;
        }
        if (skipCount >= 10) {
            // The value is -1 when nothing has been stored yet, so the first check always passes
            // the time window.
            long lastTime = PreferenceUtils.getLong(activity, "KEY_FEEDBACK_DIALOG_DATE", -1L);
            long now = System.currentTimeMillis();
            // at most once every seven days
            if (now - lastTime > 604800000) {
                if (isChanceHit()) {
                    new FeedbackDialog(activity).show();
                    PreferenceUtils.putLong(activity, "KEY_FEEDBACK_DIALOG_DATE", System.currentTimeMillis());
                }
                // Set even on a miss, so this instance never rolls again.
                dialogShown = true;
            }
        }
    }

    // the configured value is the percentage chance of showing the dialog
    private boolean isChanceHit() {
        Random random = new Random();
        // nextInt(100) + 1 gives a value from 1 to 100. With a configured 30, values 1 to 30 hit,
        // about a 30 percent chance; a setting of 0 never hits and 100 always does.
        int hitRate = random.nextInt(100) + 1;
        return hitRate <= ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SAMPLEPARAM_PERSNFM_SURVEY_ALERT);
    }

    /**
     * Lazily creates the single shared instance on first use, checking for null a second time
     * inside the lock.
     */
    public static FeedbackManager getInstance() {
        if (instance == null) {
            synchronized (FeedbackManager.class) {
                if (instance == null) {
                    instance = new FeedbackManager();
                }
            }
        }
        return instance;
    }

}

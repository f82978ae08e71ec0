package com.zaltatro.hw.app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.setting.prefs.QualitySettings;

/**
 * The player page's one-time tip, checked when the page shows its song: while the high-quality
 * tip is pending it is shown once ("试试更高音质吧", as the old player page words it) and cleared.
 */
public class PlayerTipHelper {

    private final Activity activity;

    public PlayerTipHelper(Activity activity) {
        this.activity = activity;
    }

    /** May run off the main thread; the tip itself shows on it. */
    public void show() {
        if (activity == null || !QualitySettings.getInstance().isHighQualityTipPending()) {
            return;
        }
        QualitySettings.getInstance().setHighQualityTipPending(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    ToastUtils.showToast(activity, "试试更高音质吧");
                }
            }
        });
    }
}

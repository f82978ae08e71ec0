/*
 * Shows a transition screen whose percentage text counts from 5 to 100 over about two seconds,
 * then closes itself. While resumed it holds flag 2 on SkinUpdateManager. On destroy it asks the
 * media activity, if one is still referenced, to show the skin update dialog when the manager is
 * busy, or otherwise the no-update dialog when the setting allows it.
 */
package com.zaltatro.android.skin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.skin.utils.SkinUpdateManager;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 皮肤更新过渡页
 */
public class SkinUpdateActivity extends Activity {
    /**
     * Total animation time; divided by 20 it gives the 100 ms tick period.
     */
    private final int durationMs = 2000;
    private final int maxProgress = 100;

    private TextView progressText;

    private Subscription progressSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_skin_update_activity);
        progressText = findViewById(R.id.kg_skin_update_progress);

        // From API 21 the content view is laid out behind the status bar.
        if (DisplayUtils.getSdkInt() >= 21) {
            View view = findViewById(android.R.id.content);
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation starts once the window is attached, not in onCreate.
        startProgressAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is requested before the progress subscription is cancelled, so it follows
        // whether the screen closed at 100% or earlier.
        showSkinDialog();
        unsubscribeProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinUpdateManager.getInstance().addFlag(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SkinUpdateManager.getInstance().removeFlag(2);
    }

    private void showSkinDialog() {
        // Both the weak reference and its target are checked, since the media activity may already
        // have been collected.
        if (MediaActivity.mediaActivityWeakReference != null && MediaActivity.mediaActivityWeakReference.get() != null) {
            if (SkinUpdateManager.getInstance().isBusy()) {
                MediaActivity.mediaActivityWeakReference.get().showSkinUpdateDialog();
            } else {
                if (CommonSettingPrefs.getInstance().isShowSkinUpdateDialog()) {
                    MediaActivity.mediaActivityWeakReference.get().showSkinNoUpdateDialog();
                }
            }
        }
    }

    private void unsubscribeProgress() {
        SubscriptionUtils.unsubscribe(progressSubscription);
    }

    private void startProgressAnimation() {
        // Each tick i maps to (i + 1) * 100 * 100 / 2000, which is 5% per tick: i = 0 gives 5, and
        // i = 19 gives 100 at about 2000 ms. Values are capped at 100, and the text update and
        // finish run on the main thread.
        progressSubscription = Observable.interval(durationMs / 20, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long i) {
                        int progress = (int) ((i + 1) * maxProgress * 100 / (float) durationMs);
                        return progress >= maxProgress ? maxProgress : progress;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer i) {
                        progressText.setText(i + "%");
                        // Reaching 100 finishes the activity, and an error in the stream also
                        // finishes it, so both ends of the stream close the screen.
                        if (i >= maxProgress) {
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        finish();
                    }
                });
    }
}

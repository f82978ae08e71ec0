/*
 * Single shared manager for the local-music guide overlay: showGuide builds and shows a
 * full-screen dialog from a layout and stores that it has been shown in SettingPreferences, and
 * dismissGuide closes it. While building, it sets a placeholder's layout weight from the cloud
 * mode and state, then after the first layout moves a text label's left margin using measured
 * widths. The same cloud condition drives both steps, so weight and margin stay matched.
 */
package com.zaltatro.android.mymusic.localmusic.guide;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.dialog8.SafeDialog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

public class GuideDialogManager {
    private Dialog guideDialog;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static GuideDialogManager instance = null;
    private boolean guideEnabled = SettingPreferences.getInstance().isHasShowLocalMusicGuideV894();
    /**
     * Read once when the singleton is made; afterwards markGuideShown keeps memory and preferences
     * in step.
     */
    private boolean guideShown = SettingPreferences.getInstance().isHasShowLocalEditModeGuide();

    private GuideDialogManager() {}

    public static GuideDialogManager getInstance() {
        if (instance == null) {
            synchronized (GuideDialogManager.class) {
                if (instance == null) {
                    instance = new GuideDialogManager();
                }
            }
        }
        return instance;
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    private void markGuideShown(){
        guideShown = true;
        SettingPreferences.getInstance().setHasShowLocalEditModeGuide(true);
    }

    /**
     * The flag is set whatever createGuideDialog returns; with a null anchor, guideDialog becomes
     * null and dismissGuide does nothing.
     */
    public void showGuide(View anchorView) {
        guideDialog = createGuideDialog(anchorView, R.layout.kg_localmusic_song_fragment_guide);
        markGuideShown();
    }

    public void dismissGuide() {
        dismissDialog(guideDialog);
    }

    /**
     * Only a dialog that is still showing is dismissed, so repeated or null calls are no-ops.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog createGuideDialog(View anchorView, int layoutId) {
        if (anchorView == null) return null;

        Context ctx = anchorView.getContext();
        Dialog dialog = new SafeDialog(ctx, R.style.MagicEyeGuideDialog);
        View guideView = LayoutInflater.from(ctx).inflate(layoutId, null);
        // A tap anywhere on the overlay closes it.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
            }
        });
        View clearViewHolder3 = guideView.findViewById(R.id.clear_view_3_container_place_holder);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) clearViewHolder3.getLayoutParams();
        // Weight 4 when cloud mode is 0 or 3 or the current state is 1, otherwise 3;
        // adjustLeftMargin tests the same condition.
        if (MusicCloudManager.getCloudMode() == 0
            || MusicCloudManager.getCloudMode() == 3
            || MusicCloudManager.getInstance().getCurrentState() == 1) {
            lp.weight = 4;
        } else {
            lp.weight = 3;
        }
        clearViewHolder3.setLayoutParams(lp);

        final View clearView3TV = guideView.findViewById(R.id.kg_localmusic_song_fragment_guide_text_3);

        // Widths are zero before layout, so the margin is set in a pre-draw listener that
        // unregisters itself after its first run; the listener is kept in a field, so a second
        // dialog built before the first draw replaces it.
        viewTreeRegister = new ViewTreeObserverRegister();
        viewTreeRegister.register(guideView, new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                adjustLeftMargin(clearView3TV, guideView);
                if (viewTreeRegister != null) {
                    viewTreeRegister.unregister();
                    viewTreeRegister = null;
                }
                return true;
            }
        });
        // Window attributes are set after show() so the dialog fills the screen with no animation.
        dialog.setContentView(guideView);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(0);
            WindowManager.LayoutParams lp2 = window.getAttributes();
            lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp2.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp2);
        }
        return dialog;
    }

    private void adjustLeftMargin(View clearView3TV, View guideView) {
        float clearView3TV2Width = clearView3TV.getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) clearView3TV.getLayoutParams();
        int guideViewWidth = guideView.getWidth();
        int newMarginLeft;
        if (MusicCloudManager.getCloudMode() == 0
                || MusicCloudManager.getCloudMode() == 3
                || MusicCloudManager.getInstance().getCurrentState() == 1) {
            // Example: a 1080-px guide and a 200-px label give 108 - 20 = 88 here, or 135 - 20 =
            // 115 in the other branch.
            newMarginLeft = guideViewWidth / 10 - (int)(clearView3TV2Width * 0.1f);
        } else {
            newMarginLeft = guideViewWidth / 8 - (int)(clearView3TV2Width * 0.1f);
        }

        // 仅在算出的左边距为正时更新
        if (newMarginLeft > 0) {
            lp.leftMargin = newMarginLeft;
            clearView3TV.setLayoutParams(lp);
        }
    }

    private ViewTreeObserverRegister viewTreeRegister;
}

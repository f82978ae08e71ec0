package com.zaltatro.android.app.player.domain.accompaniment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The player page's accompaniment (sing-along) button: shown for a song that is playing from the
 * queue, hidden in kuqun rooms and with no song; its red dot goes away with it.
 */
public class AccompanimentManager {

    private static final AccompanimentManager INSTANCE = new AccompanimentManager();

    private AccompanimentManager() {
    }

    public static AccompanimentManager getInstance() {
        return INSTANCE;
    }

    /** Shows or hides the button (and hides its red dot with it); anim fades the button in. */
    public void updateButton(ImageButton button, View redDot, boolean anim) {
        if (button == null) {
            return;
        }
        boolean show = !TextUtils.isEmpty(PlaybackServiceUtil.getCurrentHash())
                && !PlaybackServiceUtil.isKuqunPlaying();
        if (show) {
            if (button.getVisibility() != View.VISIBLE && anim) {
                button.setAlpha(0F);
                button.animate().alpha(1F).setDuration(300L).start();
            }
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
            if (redDot != null) {
                redDot.setVisibility(View.GONE);
            }
        }
    }
}

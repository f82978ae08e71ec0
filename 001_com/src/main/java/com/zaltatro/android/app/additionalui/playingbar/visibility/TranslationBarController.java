/*
 * Shows and hides the bar by animating its Y translation over 300 ms: zero is shown and
 * hiddenOffsetY is hidden. The offset starts as a dimension resource and is replaced by the view's
 * measured height once a posted runnable runs.
 */
package com.zaltatro.android.app.additionalui.playingbar.visibility;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.TouchableRelativeLayout;
import com.zaltatro.common.utils.ViewAnimatorCompat;
import com.zaltatro.viper.R;

public class TranslationBarController extends BaseBarController {
    private ViewPropertyAnimator translationAnimator = null;
    private float hiddenOffsetY;

    public TranslationBarController(View barView, TouchableRelativeLayout layout) {
        super(barView, layout);
        translationAnimator = ViewAnimatorCompat.animateWithRenderThread(this.barView);
        translationAnimator.setDuration(300);
        hiddenOffsetY = KGCommonApplication.getContext().getResources().getDimension(R.dimen.kg_playing_bar_album_background_size);

        barView.post(new Runnable() {
            @Override
            public void run() {
                // Reading the height in a posted runnable, rather than directly in the
                // constructor, picks up the height after the view's pending work.
                hiddenOffsetY = TranslationBarController.this.barView.getHeight();
            }
        });
    }

    @Override
    public void setParentVisible(final boolean visible) {
        super.setParentVisible(visible);

        // hiddenOffsetY is read when this runnable runs, so a hide issued after the height update
        // slides the bar by its measured height.
        this.barView.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    translationAnimator.translationY(0);
                } else {
                    translationAnimator.translationY(hiddenOffsetY);
                }
            }
        });

    }

    @Override
    public boolean isVisible() {
        // Any translation short of the full offset counts as visible, so a bar partway through
        // sliding out still reports true.
        return this.barView.getTranslationY() < hiddenOffsetY;
    }

    @Override
    public void setTouchBlocked(boolean blocked) {
        touchableLayout.setTouchable(!blocked);
    }
}

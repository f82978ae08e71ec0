package com.zaltatro.android.cpm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of a pushed banner: a click goes to its click listener first, then to the click
 * callback of the screen that shows it (the push pop-up closes itself there).
 */
public class FxCommonCPMBannerImageView extends ImageView {

    public interface ClickCallback {
        void onClick();
    }

    private ClickCallback clickCallback;

    public FxCommonCPMBannerImageView(Context context) {
        super(context);
    }

    public FxCommonCPMBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (clickCallback != null) {
            clickCallback.onClick();
        }
        return handled;
    }
}

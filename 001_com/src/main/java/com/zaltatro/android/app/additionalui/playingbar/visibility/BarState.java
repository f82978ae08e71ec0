/*
 * Holds the bar's visibility flag, a pending-change flag and a stored hash, and tells whether that
 * hash still matches PlaybackServiceUtil.getKuqunName().
 */
package com.zaltatro.android.app.additionalui.playingbar.visibility;

import android.text.TextUtils;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class BarState {
    private boolean visible;
    private boolean pendingChange;
    private String currentHash;

    public BarState() {
        visible = true;
        currentHash = "";
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visibility) {
        this.visible = visibility;
    }

    public void setCurrentHash(String hash) {
        this.currentHash = hash;
    }

    /**
     * Reports a change whenever no non-empty hash has been stored, as right after construction;
     * otherwise it is a plain string comparison with the current name.
     */
    public boolean isHashChanged() {
        if (TextUtils.isEmpty(currentHash)) {
            return true;
        }
        return !currentHash.equals(PlaybackServiceUtil.getKuqunName());
    }

    public void setPendingChange(boolean pendingChange) {
        this.pendingChange = pendingChange;
    }

    public boolean isPendingChange() {
        return pendingChange;
    }

}

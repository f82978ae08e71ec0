package com.zaltatro.android.common.widget.popup;

/**
 * The title bar's menu over a scrolling header: once the header has scrolled past the title's own
 * offset, the distance scrolled (setScrollDistance) over the fade distance is how opaque the bar
 * under the menu is (getAlphaRatio, 0 to 1).
 */
public class PopupHelper {

    private final int fadeDistance;
    private int scrollDistance;

    public PopupHelper(int fadeDistance) {
        this.fadeDistance = fadeDistance;
    }

    public void setScrollDistance(int scrollDistance) {
        this.scrollDistance = Math.max(0, scrollDistance);
    }

    public float getAlphaRatio() {
        if (fadeDistance <= 0) {
            return scrollDistance > 0 ? 1f : 0f;
        }
        return Math.min(1f, scrollDistance / (float) fadeDistance);
    }
}

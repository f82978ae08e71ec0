package com.zaltatro.common.widget.pressedLayout;

/**
 * A layout that changes its background while pressed; the change can be switched off.
 */
public interface IPressedBGTrans {

    /** Applies the background for the current pressed state. */
    void updateBackground();

    void setEnable(boolean enabled);
}

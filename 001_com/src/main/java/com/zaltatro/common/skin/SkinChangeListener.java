package com.zaltatro.common.skin;

/**
 * Told by a SkinChangedReceiver that the skin engine has put a new skin in force.
 */
public interface SkinChangeListener {
    void onSkinChanged();
}

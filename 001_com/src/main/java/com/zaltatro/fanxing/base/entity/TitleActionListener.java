package com.zaltatro.fanxing.base.entity;

import com.zaltatro.fanxing.base.BaseTitleFragment;

/**
 * Implemented by an activity that handles the title bar buttons of its BaseTitleFragment itself.
 */
public interface TitleActionListener {
    void onLeftClick(BaseTitleFragment fragment);

    void onRightClick(BaseTitleFragment fragment);
}

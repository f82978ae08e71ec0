package com.zaltatro.android.app.msgchat;

import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.youngmode.YoungModeManager;

/**
 * The young (teenager) mode's say on a chat message just put in the list: it may go out only while
 * young mode is off (YoungModeManager.isYoungModeActive).
 */
public class YoungModeHelper {

    private static final YoungModeHelper INSTANCE = new YoungModeHelper();

    public static YoungModeHelper getInstance() {
        return INSTANCE;
    }

    public boolean process(MsgEntityBaseForUI msg) {
        return msg != null && !YoungModeManager.isYoungModeActive();
    }
}

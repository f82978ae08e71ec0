package com.zaltatro.common.msgcenter;

import com.zaltatro.android.msgcenter.ViperMessageCenterFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;

import de.greenrobot.event.EventBus;

/**
 * The slide menu's message-centre entry: it opens the message centre over the current page and
 * has the entry's unread count counted again.
 */
public class MsgCenterEntry {

    public static void open() {
        FragmentLauncher.startFragment(ViperMessageCenterFragment.class, null);
    }

    public static void refresh() {
        EventBus.getDefault().post(new MsgRefreshEvent(true));
    }
}

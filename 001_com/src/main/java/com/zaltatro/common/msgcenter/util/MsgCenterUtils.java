package com.zaltatro.common.msgcenter.util;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The device values that the message centre's requests carry, and the user of its last pull.
 */
public class MsgCenterUtils {

    /** The user whose messages were pulled last; MsgPullApi sets it on each pull. */
    public static volatile long lastPullUid;

    /** The app's distribution channel ("chl"). */
    public static String getChannel() {
        return DisplayUtils.getChannelId(KGCommonApplication.getContext());
    }

    /** The device model ("machine"). */
    public static String getMachineId() {
        return DisplayUtils.getModel();
    }

    /** The app's install uuid, which names this device to the message service. */
    public static String getDeviceUuid() {
        return CommonSettingPrefs.getInstance().getUuid();
    }

    /** The logged-in user's account type ("utype"), as the login stored it. */
    public static int getUserType() {
        return UserVipHelper.getUserType();
    }
}

package com.zaltatro.framework.avatar.protocol;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports which picture mode the player switched to (the full-screen picture or the avatar) as an
 * AVATAR trace: the mode's name and whether it is on.
 */
public class AvatarModeProtocol {

    private static final AvatarModeProtocol INSTANCE = new AvatarModeProtocol();

    private AvatarModeProtocol() {
    }

    public static AvatarModeProtocol getInstance() {
        return INSTANCE;
    }

    public void reportScreenMode(String mode, boolean enabled) {
        report(mode, enabled);
    }

    public void reportAvatarMode(String mode, boolean enabled) {
        report(mode, enabled);
    }

    private void report(String mode, boolean enabled) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.AVATAR);
        task.setFo(mode);
        task.setType(enabled ? 1 : 0);
        BackgroundServiceUtil.trackTask(task);
    }
}
